/*
 * Uploads the name, position and location fields of a Profile_name_details_fragment, plus its
 * email, through the same backend endpoint the post-signup form uses, and returns the reply.
 * doInBackground checks reachability and builds an encoded GET URL. It reads the body on HTTP 200
 * and otherwise substitutes a network-error message. onPostExecute marks fragment.backend_replied
 * before handing the string to fragment.displayresults, so that flag is already true when the
 * fragment sees the reply.
 */
package com.telridex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class Profile_name_details extends AsyncTask<Void, Void, String> {

	public HttpClient client = new DefaultHttpClient();
	Profile_name_details_fragment fragment = null;

	public Profile_name_details(Profile_name_details_fragment fragment) {
		this.fragment = fragment;

	}

	protected String doInBackground(Void... unused) {
		String str = "";
		if (hasActiveInternetConnection(fragment.getActivity()
				.getApplicationContext())) {
			try {
				URI uri = null;

				try {
					// URLEncoder turns spaces into + and reserved characters such as & or = into
					// %XX escapes; oneline is sent with no value.
					uri = new URI("http://app-backend.example"
							+ "/Profile_info_after_signup?name="
							+ URLEncoder.encode(fragment.name_et.getText()
							.toString(), "UTF-8")
							+ "&position="
							+ URLEncoder.encode(fragment.position_et.getText()
							.toString(), "UTF-8")
							+ "&location="
							+ URLEncoder.encode(fragment.location_et
							.getText().toString(), "UTF-8")
							+ "&email="
							+ URLEncoder.encode(fragment.email, "UTF-8") + "&oneline=");

				} catch (URISyntaxException e) {

					e.printStackTrace();
				}
				HttpGet httpGet = new HttpGet(uri.toASCIIString());

				HttpResponse response = null;
				response = client.execute(httpGet);

				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				// Throwing here routes a non-200 reply into the catch below, which replaces it
				// with the generic message; only the log keeps the code and reason.
				if (statusCode != HttpStatus.SC_OK) {
					String reason = "";
					reason = response.getStatusLine().getReasonPhrase();
					throw new RuntimeException("Trouble getting info(code="
							+ statusCode + "):" + reason);
				}
				HttpEntity entity = response.getEntity();
				str = EntityUtils.toString(entity);

			} catch (Exception e) {
				Log.w("Names", e);
				str = "Please Check Your Network Connection and Try Again";
			}

		} else {
			str = "Please Check Your Network Connection and Try Again";
		}

		return str;

	}

	protected void onPostExecute(String result) {
		fragment.backend_replied = true;
		fragment.displayresults(result);
	}

	/**
	 * Returns true only with both an active network and a 200 reply from a fixed external page.
	 * The 1500 ms bound covers connecting only, and any IOException yields false.
	 */
	public static boolean hasActiveInternetConnection(Context myContext) {
		boolean connected = false;
		if (isNetworkAvailable(myContext)) {
			try {
				HttpURLConnection urlc = (HttpURLConnection) (new URL(
						"http://www.google.com").openConnection());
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
