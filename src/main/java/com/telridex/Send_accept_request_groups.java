/*
 * Sends a connect or accept request for one group member through a GET to the caller's URL. When
 * the reply contains "yes", it asks Group_details_fragment to restyle that member's row. The row's
 * position and its three views are captured at construction and handed back unchanged, so the
 * fragment can update the same widgets that started the request.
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

class Send_accept_request_groups extends AsyncTask<String, Void, String> {
	int position;
	ImageView connect_circle, connect;
	TextView status_of_connection;
	Group_details_fragment HF;
	Context myContext;
	boolean show_no_net = false;

	Send_accept_request_groups(int position, ImageView connect_circle, ImageView connect,
			TextView status_of_connection, Group_details_fragment hf, Context context) {
		this.position = position;
		this.connect_circle = connect_circle;
		this.connect = connect;
		this.status_of_connection = status_of_connection;
		this.HF = hf;
		this.myContext = context;
	}

	@Override
	protected String doInBackground(String... param) {
		// Starts empty rather than null, so the contains check in onPostExecute is safe when the
		// request throws and the catch leaves it unchanged.
		String result = "";
		if (LoadUsers_group.hasActiveInternetConnection(myContext)) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(new HttpGet(param[0]));
				result = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			show_no_net = true;
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (show_no_net) {
			HF.show_net_toast();
		} else if (result.contains("yes")) {
			HF.updaterequestbuttons(position, connect_circle, connect, status_of_connection);
		}
	}
}
