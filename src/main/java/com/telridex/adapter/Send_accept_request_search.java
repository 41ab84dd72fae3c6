/*
 * Sends a connect request for a search result with one GET to the caller's URL. On a reply
 * containing "yes", it tells Search_list_adapter to mark the row at the position given at
 * construction.
 */
package com.telridex.adapter;

import android.content.Context;
import android.os.AsyncTask;

import com.telridex.LoadUsers;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class Send_accept_request_search extends AsyncTask<String, Void, String> {
	Search_list_adapter mAdapter;
	Context myContext;
	int position;

	Send_accept_request_search(Search_list_adapter adapter, Context context, int position) {
		this.mAdapter = adapter;
		this.myContext = context;
		this.position = position;
	}

	@Override
	protected String doInBackground(String... param) {
		// Starts empty so that no connection or any exception caught below still yields a non-null
		// string for the contains check.
		String reply = "";
		if (LoadUsers.hasActiveInternetConnection(myContext)) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(new HttpGet(param[0]));
				reply = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return reply;
	}

	@Override
	protected void onPostExecute(String reply) {
		// A substring match, so any reply that includes "yes" counts as accepted.
		if (reply.contains("yes")) {
			mAdapter.update_entries_requested(position);
		}
	}
}
