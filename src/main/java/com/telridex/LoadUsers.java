/*
 * Loads the chat user list in the background and attaches a profile picture to each user. After a
 * connectivity probe it GETs the URL and turns each JSON line into a Users_info_list in the
 * fragment's shared entries list. Pictures come from an on-disk cache, or they are downloaded and
 * passed to saveProfilePic. The raw objects are gathered and stored through connectionsdbhelper
 * once the stream ends. Each progress update pushes the whole list to the adapter. onPostExecute
 * does a final push and asks the fragment for its latest messages.
 */
package com.telridex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;

import com.telridex.adapter.Chat_ListAdapter;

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
import org.json.JSONObject;

public class LoadUsers extends AsyncTask<String, String, ArrayList<Users_info_list>> {
	Chat_ListAdapter mAdapter;
	String mUrl = "";
	Context myContext;
	FragmentChat HF;
	/**
	 * Makes sure closeprogress runs at most once, whichever of the progress or post-execute
	 * callbacks comes first.
	 */
	boolean flag = true;

	LoadUsers(Chat_ListAdapter adapter, Context context, FragmentChat hf) {
		this.mAdapter = adapter;
		this.myContext = context;
		this.HF = hf;

	}

	@Override
	protected ArrayList<Users_info_list> doInBackground(String... param) {

		return downloadUrl(param[0]);
	}

	@SuppressWarnings("unused")
	private ArrayList<Users_info_list> downloadUrl(String myurl) {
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

			} // make GET request to the given URL
			// If the probe passed but the request failed, the old entries are returned unchanged,
			// so the previous list stays on screen.
			if (is == null)
				return HF.entries;
			HF.entries.clear(); // the fragment keeps its list when its view is made again (back to the chat list)

			// each line of the response is one JSON user

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));

			StringBuilder sb = new StringBuilder();
			try {
				String line = null;
				// Every parsed line is put here before its fields are read, so an object missing a
				// key is still stored in the database.
				JSONArray arr = new JSONArray();
				try {
					while ((line = reader.readLine()) != null) {
						try {
							JSONObject json_data = new JSONObject(line);
							arr.put(json_data);
							Users_info_list uc = new Users_info_list();
							uc.email = json_data.getString("email");
							uc.name = json_data.getString("name");
							uc.speciality = json_data.getString("skills");
							uc.qb_id = json_data.getString("qb_id");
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
								// The key is years since 1900 ×10000 + zero-based month ×100 +
								// day. In the same month, a picture from day 3 seen on day 10
								// gives -7, so it is refreshed, while one up to 5 days old is
								// kept. Any change of month moves the key by at least about 70, so
								// crossing a month always refreshes.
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
										// If opening the stream throws, myBitmap keeps the cached
										// bitmap decoded above.
										HF.saveProfilePic(myBitmap, uc.email);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							

							} else {

								try {

									myBitmap = BitmapFactory
											.decodeStream(new URL(
													"http://backend.example//Retrieve_image?name="
															+ json_data
																	.getString("email")
															+ "&s_id="
															+ HF.sessionid)
													.openStream());
									// With no cached file, a failed download leaves bits null for
									// this user.
									HF.saveProfilePic(myBitmap, uc.email);

								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							uc.bits = myBitmap;

							HF.entries.add(uc);

						} catch (Exception e) {
						}
						// Published for every line, even one that failed to parse, so the adapter
						// refreshes once per line.
						publishProgress("hai");
					}

					// This sits in the same try as the read loop, so an error while reading skips
					// the database insert entirely.
					HF.connectionsdbhelper.insert_all_connections(arr);

				} catch (Exception e) {
					e.printStackTrace();
				}

			} finally {
				try {
					is.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return HF.entries;

	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// UI updates are skipped once the fragment is detached, though the worker keeps filling
		// entries.
		if (!HF.isDetached()) {
			mAdapter.upDateEntries(HF.entries);
			if (flag) {
				flag = false;
				HF.closeprogress();
			}
		}
		
	}

	@Override
	protected void onPostExecute(ArrayList<Users_info_list> entries) {
		if (!HF.isDetached()) {
			mAdapter.upDateEntries(entries);
			// Runs only after the list has been shown, and only while the fragment is still
			// attached.
			HF.getlatestmessagesifanyfromserver();
			if (flag) {
				flag = false;
				HF.closeprogress();
			}
		}
	}

	/**
	 * This is the same probe as in the other loaders: true only for a 200 answer within the 1500
	 * ms connect timeout.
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
