/*
 * Sends a chat message with one GET to the caller's URL. Afterwards it always refreshes the chat
 * adapter and calls Chat_Activity.toast. The reply is read but never checked, so the UI updates
 * the same way after a failure, an exception or no connection.
 */
package com.telridex;

import android.content.Context;
import android.os.AsyncTask;

import com.telridex.adapter.Chat_array_adapter;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class Send_msg extends AsyncTask<String, Void, String> {
	Chat_array_adapter mAdapter;
	Context myContext;
	Chat_Activity HF;

	Send_msg(Chat_array_adapter adapter, Context context, Chat_Activity hf) {
		this.mAdapter = adapter;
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
		// Null when there was no connection or the request threw; onPostExecute does not look at
		// it.
		return reply;
	}

	@Override
	protected void onPostExecute(String reply) {
		// Refreshes the list from whatever the adapter already holds; the reply adds nothing to
		// it.
		mAdapter.notifyDataSetChanged();
		HF.toast();
	}
}
