/*
 * Sends a connect request for a recommended user with one GET to the caller's URL. When the reply
 * contains "yes", it marks that row in Recommended_list_adapter through the position captured at
 * construction.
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

class Send_accept_request extends AsyncTask<String, Void, String> {
	Recommended_list_adapter mAdapter;
	Context myContext;
	int position;

	Send_accept_request(Recommended_list_adapter adapter, Context context, int position) {
		this.mAdapter = adapter;
		this.myContext = context;
		this.position = position;
	}

	@Override
	protected String doInBackground(String... param) {
		if (LoadUsers.hasActiveInternetConnection(myContext)) {
			try {
				HttpClient client = new DefaultHttpClient();
				return EntityUtils.toString(client.execute(new HttpGet(param[0])).getEntity());
			} catch (IOException e) {
			}
		}
		// The empty string from either failure path never contains "yes", so the row stays as it
		// was.
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		if (result.contains("yes")) {
			// position is the index captured when the task was built.
			mAdapter.update_entries_requested(position);
		}
	}
}
