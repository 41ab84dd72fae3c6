/*
 * Loads users for FragmentRecommended, either people to connect to or received requests, depending
 * on isrequest. Each reply line becomes a Users_info_list carrying that flag and a picture,
 * appended to the fragment's final_entries. Each added row triggers a list refresh and a progress
 * close. onPostExecute then chooses between the network toast, the suggestion view when
 * final_entries is empty, or a last refresh.
 */
package com.telridex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.telridex.adapter.Recommended_list_adapter;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class LoadUsers_recommended extends AsyncTask<String, String, Void> {
	Context myContext;
	FragmentRecommended HF;
	boolean isrequest;
	/**
	 * Turned true only in onPostExecute, so it marks that the whole load has finished.
	 */
	boolean completed = false;
	boolean show_no_net = false;

	// isrequest: the reply lists requests received (accepted from this screen), not people to connect to
	LoadUsers_recommended(Recommended_list_adapter adapter, Context context, FragmentRecommended hf, boolean isrequest) {
		this.myContext = context;
		this.HF = hf;
		this.isrequest = isrequest;
	}

	@Override
	protected Void doInBackground(String... param) {
		if (LoadUsers.hasActiveInternetConnection(myContext)) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(new HttpGet(param[0]));
				// each line of the response is one JSON user
				for (String line : EntityUtils.toString(response.getEntity()).split("\n")) {
					try {
						JSONObject json_data = new JSONObject(line);
						Users_info_list uc = new Users_info_list();
						uc.email = json_data.getString("email");
						uc.name = json_data.getString("name");
						uc.speciality = json_data.getString("skills");
						uc.isrequest = isrequest;
						// picture runs here on the background thread and may download one image
						// per row.
						uc.bits = picture(uc.email);
						HF.final_entries.add(uc);
						publishProgress("hai");
					} catch (JSONException e) {
					}
				}
			} catch (IOException e) {
				// Rows added before the failure stay in final_entries, but the run still ends with
				// the network toast.
				show_no_net = true;
			}
		} else {
			show_no_net = true;
		}
		return null;
	}

	// the cached picture when there is one, else the one stored at the backend
	private Bitmap picture(String email) {
		File imgFile = new File(Environment.getExternalStorageDirectory() + File.separator + "neteasy_images"
				+ File.separator + email.replaceAll("@", "_") + ".jpg");
		if (imgFile.exists()) {
			return BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		}
		try {
			// BitmapFactory returns null for data it cannot decode, so the caller may get null
			// even without an exception.
			return BitmapFactory.decodeStream(new URL("http://backend.example/Retrieve_image?name=" + email
					+ "&s_id=" + HF.sessionid).openStream());
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// Runs once per added row, so the list is redrawn and the progress closed repeatedly while
		// rows arrive.
		HF.update_list();
		HF.closeprogress();
	}

	@Override
	protected void onPostExecute(Void result) {
		completed = true;
		if (show_no_net) {
			HF.closeprogress();
			HF.show_net_toast();
		} else if (HF.final_entries.size() == 0) {
			HF.showsuggest();
		} else {
			HF.update_list();
			HF.closeprogress();
		}
	}
}
