/*
 * Fetches the events the user is invited to and appends each one to
 * FragmentEventRequests.list_total, downloading the creator's picture for each as it goes. On the
 * UI thread it then closes the fragment's spinner, shows the no-network toast if needed and calls
 * updateprofile to redraw.
 */
package com.telridex;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class LoadEventRequests extends AsyncTask<String, Void, Void> {
	Context myContext;
	FragmentEventRequests HF;
	boolean show_no_net = false;

	LoadEventRequests(Context context, FragmentEventRequests hf) {
		this.myContext = context;
		this.HF = hf;
	}

	@Override
	protected Void doInBackground(String... param) {
		// No connection and a failed request both end with show_no_net set and nothing added.
		if (LoadUsers.hasActiveInternetConnection(myContext)) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(new HttpGet(param[0]));
				// each line of the response is one JSON event the user is invited to
				for (String line : EntityUtils.toString(response.getEntity()).split("\n")) {
					// A line that is not valid JSON, or that lacks a key, is skipped on its own,
					// so one bad event does not drop the rest. A blank trailing line is skipped
					// the same way.
					try {
						JSONObject json_data = new JSONObject(line);
						Item it = new Item(json_data.getString("name"), json_data.getString("time"),
								json_data.getString("email"), json_data.getString("date"),
								json_data.getString("month"), json_data.getString("year"),
								json_data.getString("description"), json_data.getString("place"),
								json_data.getString("type"));
						it.setFromt(json_data.getString("fromtime"));
						it.setTot(json_data.getString("totime"));
						it.setEvent_by(json_data.getString("event_by"));
						it.setDesignation(json_data.getString("designation"));
						try {
							it.setBits(BitmapFactory.decodeStream(new URL("http://backend.example/Retrieve_image?name="
									+ it.getEmail() + "&s_id=" + HF.sessionid).openStream()));
						} catch (IOException e) {
						}
						// Events are appended in the order of the response lines, and list_total
						// is never cleared here.
						HF.list_total.add(it);
					} catch (JSONException e) {
					}
				}
			} catch (IOException e) {
				show_no_net = true;
			}
		} else {
			show_no_net = true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		HF.closeprogress();
		if (show_no_net) {
			HF.show_net_toast();
		}
		HF.updateprofile();
	}
}
