/*
 * Downloads the calendar's events, one JSON object per line, into a new list of Item. On the UI
 * thread it hands that list to FragmentCalendar as mArrayListData, then shows its toasts and
 * refreshes the list. The fragment's data is replaced even when nothing was loaded.
 */
package com.telridex;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class LoadEvents extends AsyncTask<String, Void, ArrayList<Item>> {
	Context myContext;
	FragmentCalendar HF;
	boolean show_no_net = false;

	LoadEvents(Context context, FragmentCalendar hf) {
		this.myContext = context;
		this.HF = hf;
	}

	@Override
	protected ArrayList<Item> doInBackground(String... param) {
		ArrayList<Item> events = new ArrayList<Item>();
		if (!LoadUsers.hasActiveInternetConnection(myContext)) {
			show_no_net = true;
			// With no connection an empty list is returned, so the calendar ends up empty.
			return events;
		}
		try {
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(new HttpGet(param[0]));
			String reply = EntityUtils.toString(response.getEntity());
			// each line of the reply is one event
			for (String line : reply.split("\n")) {
				if (line.trim().length() == 0)
					continue;
				JSONObject json_data = new JSONObject(line);
				Item it = new Item(json_data.getString("name"), json_data.getString("time"),
						json_data.getString("email"), json_data.getString("date"),
						json_data.getString("month"), json_data.getString("year"),
						json_data.getString("description"), json_data.getString("place"),
						json_data.getString("type"));
				it.setFromt(json_data.getString("fromtime"));
				it.setTot(json_data.getString("totime"));
				events.add(it);
			}
		} catch (Exception e) {
			e.printStackTrace();
			show_no_net = true;
		}
		return events;
	}

	@Override
	protected void onPostExecute(ArrayList<Item> events) {
		HF.mArrayListData = events;
		// A detached fragment still receives the new list, but gets no toasts and no refresh.
		if (!HF.isDetached()) {
			HF.toast();
			if (show_no_net)
				HF.show_net_toast();
			HF.update_list_view();
		}
	}
}
