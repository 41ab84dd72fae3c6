/*
 * Saves settings by sending one GET to the caller's URL, then always closes the FragmentSettings
 * progress dialog. It adds the no-network toast when the request could not be made or failed with
 * an I/O error.
 */
package com.telridex;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class Save_settings extends AsyncTask<String, Void, String> {
	Context myContext;
	FragmentSettings fragment;
	boolean show_no_net = false;

	Save_settings(Context context, FragmentSettings fragment) {
		this.myContext = context;
		this.fragment = fragment;
	}

	@Override
	protected String doInBackground(String... params) {
		if (LoadUsers.hasActiveInternetConnection(myContext)) {
			try {
				HttpClient client = new DefaultHttpClient();
				// The whole reply body is read and returned; onPostExecute ignores it.
				return EntityUtils.toString(client.execute(new HttpGet(params[0])).getEntity());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached both when the connectivity check fails and after an IOException above, so a
		// failed request is reported the same way as having no network.
		show_no_net = true;
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		fragment.closeprogressdialog();
		if (show_no_net) {
			fragment.show_net_toast();
		}
	}
}
