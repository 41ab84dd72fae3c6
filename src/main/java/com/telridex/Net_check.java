/*
 * Checks off the main thread whether the device can really reach the internet, then lets the Login
 * fragment continue or stop. doInBackground runs a two-stage probe and records the outcome in
 * show_no_net. onPostExecute, which AsyncTask runs afterwards on the main thread, reads that flag,
 * sets login.no_net, and either shows the fragment's no-network toast or calls login_linkedin.
 */
package com.telridex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

class Net_check extends AsyncTask<Void, Void, Void> {

	public HttpClient client = new DefaultHttpClient();
	Login login = null;
	/**
	 * True when the probe failed; doInBackground sets it before onPostExecute reads it.
	 */
	boolean show_no_net = false;

	public Net_check(Login fragment) {
		login = fragment;

	}

	protected Void doInBackground(Void... unused) {
		if (hasActiveInternetConnection(login.getActivity()
				.getApplicationContext())) {
			show_no_net = false;
		} else {
			show_no_net = true;
		}
		return null;

	}

	protected void onPostExecute(Void result) {
		if (show_no_net) {
			login.show_net_toast();
			login.no_net = true;
		} else {
			login.no_net = false;
			login.login_linkedin();
		}
	}

	/**
	 * True only if a network is active and a fixed external page answers HTTP 200. Any
	 * IOException, including a connect that takes over 1500 ms, leaves it false.
	 */
	public static boolean hasActiveInternetConnection(Context myContext) {
		boolean connected = false;
		if (isNetworkAvailable(myContext)) {
			try {
				HttpURLConnection urlc = (HttpURLConnection) (new URL(
						"http://www.google.co.in").openConnection());
				urlc.setRequestProperty("User-Agent", "Test");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(1500);
				urlc.connect();
				if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
					connected = true;
				}
			} catch (IOException e) {
			}
		}
		return connected;
	}

	private static boolean isNetworkAvailable(Context myContext) {
		ConnectivityManager connectivity = (ConnectivityManager) myContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		@SuppressWarnings("deprecation")
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null)
			return false;
		return true;
	}
}
