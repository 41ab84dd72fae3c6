/*
 * Sends one GET to the caller's URL when the connectivity check passes. It discards the reply and
 * swallows I/O failures, so the caller learns nothing about the outcome.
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

// raises the new-connection number at the backend; the row itself is handled by Send_accept_requester
class Send_accept_requester_number extends AsyncTask<String, Void, Void> {
	Context myContext;

	Send_accept_requester_number(Requests_list_adapter adapter, Context context, int position) {
		this.myContext = context;
	}

	@Override
	protected Void doInBackground(String... param) {
		if (LoadUsers.hasActiveInternetConnection(myContext)) {
			try {
				HttpClient client = new DefaultHttpClient();
				// The body is read only to complete the exchange; its text is dropped.
				EntityUtils.toString(client.execute(new HttpGet(param[0])).getEntity());
			} catch (IOException e) {
			}
		}
		return null;
	}
}
