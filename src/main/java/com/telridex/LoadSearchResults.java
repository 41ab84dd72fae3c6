/*
 * Runs a search in the background and fills the fragment's shared result lists. It first probes
 * connectivity, then GETs the given URL and parses each response line as one JSON object. Entries
 * whose type holds "user" go into total and only_people; all others go into total and only_groups.
 * The task publishes progress after every line so the UI thread refreshes the list as results
 * arrive. onPostExecute then either shows the no-network toast or does a final refresh. The lists
 * belong to FragmentSearch and are only appended to here, never cleared.
 */
package com.telridex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.telridex.adapter.Search_list_adapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

class LoadSearchResults extends AsyncTask<String, String, Void> {
	Search_list_adapter mAdapter;
	String mUrl = "";
	Context myContext;
	FragmentSearch HF;
	/**
	 * Set on the worker thread when the probe fails or the request throws, and read in
	 * onPostExecute to choose between the toast and the refresh.
	 */
	boolean show_no_net = false;

	LoadSearchResults(Search_list_adapter adapter, Context context,
			FragmentSearch hf) {
		this.mAdapter = adapter;
		this.myContext = context;
		this.HF = hf;

	}

	@Override
	protected Void doInBackground(String... param) {

		// Only the first parameter is used, so execute must be given at least one URL or param[0]
		// throws.
		return downloadUrl(param[0]);
	}

	private Void downloadUrl(String myurl) {
		mUrl = myurl;
		if (hasActiveInternetConnection(myContext)) {
			InputStream is = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(mUrl);
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			} catch (Exception e) {
				// A failed request is reported to the user exactly like having no network at all.
				show_no_net = true;
				return null;
			} // make GET request to the given URL

			// each line of the response is one JSON result

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));

			try {
				String line = null;
				try {
					while ((line = reader.readLine()) != null) {
						try {
							JSONObject json_data = new JSONObject(line);
							Data_from_search dt = new Data_from_search();

							String type = json_data.getString("type");

							// Matching uses contains, so any type string holding "user" takes the
							// person branch; every other value is filed as a group.
							if (type.contains("user")) {
								dt.type = type;
								dt.name = json_data.getString("name");
								dt.email = json_data.getString("email");
								// Spaces become commas, e.g. "java android" is stored as
								// "java,android".
								dt.skill = json_data.getString("skill")
										.replaceAll(" ", ",");
								dt.connection = json_data
										.getString("connection");
								// A missing key or a non-numeric coordinate throws before the add
								// below, so that line is skipped whole and lands in no list.
								dt.lati = Double.valueOf(json_data
										.getString("latitude"));
								dt.longi = Double.valueOf(json_data
										.getString("longitude"));
								HF.total.add(dt);
								HF.only_people.add(dt);
							} else {
								dt.type = type;
								dt.name = json_data.getString("name");
								HF.total.add(dt);
								HF.only_groups.add(dt);
							}

						} catch (Exception e) {

						}
						// Called for every line, including skipped ones; the values passed are not
						// read by onProgressUpdate.
						publishProgress("hai", "");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			} finally {
				try {
					// is cannot be null here, because a failed request already returned above.
					is.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			show_no_net = true;
		}

		return null;

	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);

		// The first line read dismisses the progress indicator, and later lines repeat both calls.
		HF.closeprogress();
		HF.updatelist();

	

	}

	@Override
	protected void onPostExecute(Void entries) {
		

		if (show_no_net) {
			HF.show_net_toast();
			HF.closeprogress();
		} else {
			HF.updatelist();
			HF.closeprogress();
		}
	}

	/**
	 * Returns true only when a network is reported and a GET to a fixed external host answers 200
	 * within a 1500 ms connect timeout; any IOException gives false. This does blocking I/O, so it
	 * must run off the main thread, as it does from doInBackground.
	 */
	public static boolean hasActiveInternetConnection(Context context) {
		boolean status = false;
		if (isNetworkAvailable(context)) {
			try {
				HttpURLConnection urlc = (HttpURLConnection) (new URL(
						"http://www.google.com").openConnection());
				urlc.setRequestProperty("User-Agent", "Test");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(1500);
				urlc.connect();
				status = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
				urlc.disconnect();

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
		// This checks only that some active network is reported, not that it is connected.
		return activeNetworkInfo != null;

	}

}
