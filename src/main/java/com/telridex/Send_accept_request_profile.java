/*
 * Sends a connect or accept request from another user's profile page with one GET to the caller's
 * URL. A reply containing "yes" makes FragmentOthersProfile restyle the connect image and the
 * status text captured at construction. No network leads to the fragment's toast instead.
 */
package com.telridex;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class Send_accept_request_profile extends AsyncTask<String, Void, String> {
	ImageView connect;
	TextView status_of_connection;
	FragmentOthersProfile HF;
	Context myContext;
	boolean show_no_net = false;

	Send_accept_request_profile(ImageView connect, TextView status_of_connection,
			FragmentOthersProfile hf, Context context) {
		this.connect = connect;
		this.status_of_connection = status_of_connection;
		this.HF = hf;
		this.myContext = context;
	}

	@Override
	protected String doInBackground(String... param) {
		// Empty by default, so a failed request still gives onPostExecute a non-null string that
		// fails the "yes" test.
		String str = "";
		if (LoadUsers_connections.hasActiveInternetConnection(myContext)) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(new HttpGet(param[0]));
				str = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			show_no_net = true;
		}
		return str;
	}

	@Override
	protected void onPostExecute(String result) {
		if (show_no_net) {
			HF.show_net_toast();
		} else if (result.contains("yes")) {
			HF.updaterequestbuttons(connect, status_of_connection);
		}
	}
}
