/*
 * Sends a fire-and-forget GET to the caller's URL when the connectivity check passes. It reads the
 * reply body and discards it, and reports nothing back to the UI on success or failure.
 */
package com.telridex;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class Send_number_groups extends AsyncTask<String, Void, Void> {
	Context myContext;

	Send_number_groups(Context context) {
		this.myContext = context;
	}

	@Override
	protected Void doInBackground(String... param) {
		if (LoadUsers_group.hasActiveInternetConnection(myContext)) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(new HttpGet(param[0]));
				// The body is read and thrown away; no result is passed on.
				EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
