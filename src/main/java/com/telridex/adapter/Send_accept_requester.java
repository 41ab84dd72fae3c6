/*
 * Sends a response to an incoming connection request with one GET to the caller's URL. After a
 * reply containing "yes", it hands the row position and req_type back to Requests_list_adapter so
 * that row can be updated.
 */
package com.telridex.adapter;

import android.content.Context;
import android.os.AsyncTask;

import com.telridex.LoadUsers;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class Send_accept_requester extends AsyncTask<String, Void, String> {
	Requests_list_adapter mAdapter;
	Context myContext;
	int position;
	String req_type;

	// req_type: "accept" or "reject", handed back to the adapter with the position
	Send_accept_requester(Requests_list_adapter adapter, Context context, int position, String req_type) {
		this.mAdapter = adapter;
		this.myContext = context;
		this.position = position;
		this.req_type = req_type;
	}

	@Override
	protected String doInBackground(String... param) {
		// No connection or an IOException returns "", so the adapter is not called; other
		// exceptions are not caught.
		if (LoadUsers.hasActiveInternetConnection(myContext)) {
			try {
				HttpClient client = new DefaultHttpClient();
				return EntityUtils.toString(client.execute(new HttpGet(param[0])).getEntity());
			} catch (IOException e) {
			}
		}
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		if (result.contains("yes")) {
			// Called only on success, with the same req_type the request was built for.
			mAdapter.update_entries_requested(position, req_type);
		}
	}
}
