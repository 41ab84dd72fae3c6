/*
 * Loads another user's connections in the background for FragmentOthersProfile. Each response line
 * becomes a Users_info_list whose picture comes from the local image folder, or is downloaded and
 * passed to HF.saveProfilePic. Each row is appended to the fragment's entries, and a progress
 * update pushes the growing list to the adapter. When no connection is reported nothing is
 * requested, and onPostExecute shows the fragment's network toast instead of asking it to check
 * the list.
 */
package com.telridex;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.telridex.adapter.Connections_list_adapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

class LoadOtherUsers_connections extends
		AsyncTask<String, String, ArrayList<Users_info_list>> {
	Connections_list_adapter mAdapter;
	Context myContext;
	FragmentOthersProfile HF;
	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask always runs after
	 * doInBackground has returned.
	 */
	boolean show_no_net = false;

	LoadOtherUsers_connections(Connections_list_adapter adapter,
			Context context, FragmentOthersProfile hf) {
		this.mAdapter = adapter;
		this.myContext = context;
		this.HF = hf;
	}

	@Override
	protected ArrayList<Users_info_list> doInBackground(String... param) {
		if (LoadUsers_connections.hasActiveInternetConnection(myContext)) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(new HttpGet(param[0]));
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				// each line of the response is one JSON connection
				String line = null;
				// readLine gives null at the end of the stream. A line that is not a JSON object,
				// or lacks one of the three keys, throws into the outer catch, so later lines are
				// dropped while rows already added stay.
				while ((line = reader.readLine()) != null) {
					JSONObject json_data = new JSONObject(line);
					Users_info_list uc = new Users_info_list();
					uc.email = json_data.getString("email");
					uc.name = json_data.getString("name");
					uc.speciality = json_data.getString("skills");
					File imgFile = new File(Environment.getExternalStorageDirectory()
							+ File.separator + "neteasy_images" + File.separator
							+ uc.email.replaceAll("@", "_") + ".jpg");
					if (imgFile.exists()) {
						uc.bits = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					} else {
						// A failed download leaves uc.bits null, but the row is still added below.
						try {
							uc.bits = BitmapFactory.decodeStream(new URL(
									"http://backend.example/Retrieve_image?name="
											+ uc.email + "&s_id=" + HF.sessionid)
									.openStream());
							HF.saveProfilePic(uc.bits, uc.email);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// entries belongs to the fragment, so these rows are added on top of whatever
					// it already holds, and that same list is what doInBackground returns.
					HF.entries.add(uc);
					// onProgressUpdate ignores the string; each call only refreshes the adapter
					// with the current entries.
					publishProgress("hai");
				}
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			show_no_net = true;
		}
		return HF.entries;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// Hiding the spinner again on later rows has no further effect.
		HF.progress_connections.setVisibility(View.GONE);
		mAdapter.upDateEntries(HF.entries);
	}

	@Override
	protected void onPostExecute(ArrayList<Users_info_list> entries) {
		// A request that fails while a connection is reported still ends here in
		// check_list_connections, not in the toast.
		if (show_no_net) {
			HF.show_net_toast();
		} else {
			HF.check_list_connections();
		}
	}
}
