/*
 * Loads the profile screen's connections in the background and then saves them through
 * connectionsdbhelper. After a connectivity probe it GETs the URL with JSON headers and appends
 * one Users_info_list per JSON line to the fragment's shared entries list. Each user gets a
 * picture from the on-disk cache, or one downloaded and saved through saveProfilePic. The action
 * string decides whether the gathered raw objects are inserted or updated in the database.
 * Progress updates hide the spinner and push the list to the adapter. onPostExecute shows a toast
 * or asks the fragment to check its list.
 */
package com.telridex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.telridex.adapter.Connections_list_adapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoadUsers_connections extends
		AsyncTask<String, String, ArrayList<Users_info_list>> {
	Connections_list_adapter mAdapter;
	String mUrl = "";
	/**
	 * Matched with contains: "insert" leads to insert_all_connections and "update" to
	 * update_all_connections. Any other value writes nothing to the database.
	 */
	String action = "";
	Context myContext;
	FragmentMyProfile HF;
	/**
	 * Read in onPostExecute to choose between the toast and check_list_connections.
	 */
	boolean show_no_net = false;

	LoadUsers_connections(Connections_list_adapter adapter, Context context,
			FragmentMyProfile hf, String action) {
		this.mAdapter = adapter;
		this.myContext = context;
		this.HF = hf;
		this.action = action;

	}

	@Override
	protected ArrayList<Users_info_list> doInBackground(String... param) {

		return downloadUrl(param[0]);
	}

	private ArrayList<Users_info_list> downloadUrl(String myurl) {
		mUrl = myurl;
		if (hasActiveInternetConnection(myContext)) {
			InputStream is = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(mUrl);
				httpget.setHeader("Content-Type", "application/json");
				httpget.setHeader("Accept", "JSON");
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			} catch (Exception e) {
				show_no_net = true;
				// On a failed request the current entries are returned without any additions.
				return HF.entries;
			} // make GET request to the given URL

			// each line of the response is one JSON connection

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));

			// Objects are put here before their fields are read, so a line missing a key still
			// reaches the database.
			JSONArray arr = new JSONArray();
			try {
				String line = null;
				try {
					while ((line = reader.readLine()) != null) {
						try {
							// Only JSONException is caught per line; a missing key skips that user
							// and its progress update. entries is never cleared here, so rows add
							// to what the fragment already holds.
							JSONObject json_data = new JSONObject(line);
							arr.put(json_data);
							Users_info_list uc = new Users_info_list();
							uc.email = json_data.getString("email");
							uc.name = json_data.getString("name");
							uc.speciality = json_data.getString("skills");
							Bitmap myBitmap = null;
							File imgFile = new File(Environment
									.getExternalStorageDirectory()
									+ File.separator
									+ "neteasy_images"
									+ File.separator
									+ uc.email.replaceAll("@", "_") + ".jpg");

							if (imgFile.exists()) {
								myBitmap = BitmapFactory.decodeFile(imgFile
										.getAbsolutePath());
								Date dt = new Date(imgFile.lastModified());
								Date today = new Date();
								// Same date key as the chat loader, with a threshold of 5: a
								// picture from day 2 seen on day 9 of the same month gives -7 and
								// is downloaded again.
								int last_modified = (dt.getYear() * 10000)
										+ (dt.getMonth() * 100)
										+ dt.getDate();
								int todays = (today.getYear() * 10000)
										+ (today.getMonth() * 100)
										+ today.getDate();

								// refresh the cached picture when it is out of date
								if (last_modified - todays > 5
										|| last_modified - todays < -5) {

									try {

										myBitmap = BitmapFactory
												.decodeStream(new URL(
														"http://backend.example/Retrieve_image?name="
																+ json_data
																		.getString("email")
																+ "&s_id="
																+ HF.sessionid)
														.openStream());
										// If opening the stream throws, the cached bitmap decoded
										// above is kept.
										HF.saveProfilePic(myBitmap, uc.email);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							} else {

								try {

									myBitmap = BitmapFactory
											.decodeStream(new URL(
													"http://backend.example/Retrieve_image?name="
															+ json_data
																	.getString("email")
															+ "&s_id="
															+ HF.sessionid)
													.openStream());
									HF.saveProfilePic(myBitmap, uc.email);

								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							uc.bits = myBitmap;

							HF.entries.add(uc);

						
							// Published only after a user is added, so lines that fail to parse
							// trigger no refresh.
							publishProgress("hai");
						} catch (JSONException e) {

						}
					}

					if (action.contains("insert")) {
						HF.connectionsdbhelper.insert_all_connections(arr);
					} else if (action.contains("update")) {
						HF.connectionsdbhelper.update_all_connections(arr);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			} finally {
				try {
					is.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			show_no_net = true;
		}

		return HF.entries;

	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// The first update hides the spinner, and each update hands the adapter the whole shared
		// list.
		HF.progress_connections.setVisibility(View.GONE);
		mAdapter.upDateEntries(HF.entries);
		
	

	}

	@Override
	protected void onPostExecute(ArrayList<Users_info_list> entries) {
		
		

		if (show_no_net) {
			HF.show_net_toast();
		} else {
				// Reached when both the probe and the request succeeded, even if no line parsed.
				HF.check_list_connections();
			
		}
	}

	/**
	 * Returns true only for a 200 answer within the 1500 ms connect timeout; any IOException gives
	 * false.
	 */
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
				status = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);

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
