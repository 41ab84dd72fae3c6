package com.telridex.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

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
		if (hasActiveInternetConnection(myContext)) {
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
			mAdapter.update_entries_requested(position, req_type);
		}
	}

	public static boolean hasActiveInternetConnection(Context context) {
		boolean status = false;
		if (isNetworkAvailable(context)) {
			try {
				HttpURLConnection urlc = (HttpURLConnection) (new URL(
						"http://www.google.co.in").openConnection());
				urlc.setRequestProperty("User-Agent", "Test");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(1500);
				urlc.connect();
				status = (urlc.getResponseCode() == 200);

			} catch (IOException e) {
			}
		}
		return status;
	}

	private static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}
}
