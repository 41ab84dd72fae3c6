/*
 * Stores a calendar event by sending one GET to the caller's URL, then tells FragmentCalendar the
 * request finished. It also shows the no-network toast whenever no reply body was obtained.
 */
package com.telridex;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class Send_event extends AsyncTask<String, Void, String> {
	Context myContext;
	FragmentCalendar HF;
	boolean show_no_net = false;

	Send_event(Context context, FragmentCalendar hf) {
		this.myContext = context;
		this.HF = hf;
	}

	@Override
	protected String doInBackground(String... param) {
		String reply = null;
		if (LoadUsers.hasActiveInternetConnection(myContext)) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(new HttpGet(param[0]));
				reply = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A null reply covers three cases: no connection, an exception, and a skipped request. All
		// three set the flag, so a server failure is reported like a missing network.
		if (reply == null)
			show_no_net = true;
		return reply;
	}

	@Override
	protected void onPostExecute(String reply) {
		// Skipped entirely when the fragment was detached while the request ran. toast() is called
		// whether or not the save worked.
		if (!HF.isDetached()) {
			HF.toast();
			if (show_no_net)
				HF.show_net_toast();
		}
	}
}
