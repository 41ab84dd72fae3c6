/*
 * Fetches another user's profile as one JSON object and hands it to FragmentOthersProfile. It
 * falls back to the fragment's profile_json whenever no connection is reported, the request fails
 * or the body is not a JSON object.
 */
package com.telridex;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class LoadOthersProfile extends AsyncTask<String, Void, JSONObject> {
	Context myContext;
	FragmentOthersProfile HF;
	boolean show_no_net = false;

	LoadOthersProfile(Context context, FragmentOthersProfile hf) {
		this.myContext = context;
		this.HF = hf;
	}

	@Override
	protected JSONObject doInBackground(String... param) {
		JSONObject json_data = null;
		if (LoadUsers_connections.hasActiveInternetConnection(myContext)) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(new HttpGet(param[0]));
				// the reply is one JSON object holding the whole profile
				json_data = new JSONObject(EntityUtils.toString(response.getEntity()));
			} catch (Exception e) {
				// Any failure leaves json_data null, which onPostExecute treats exactly like
				// having no connection.
				e.printStackTrace();
			}
		} else {
			show_no_net = true;
		}
		return json_data;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// The progress is closed on every path. With no connection both the toast and the
		// stored-profile fallback happen.
		HF.closeprogress();
		if (show_no_net) {
			HF.show_net_toast();
		}
		if (result != null) {
			// The second argument tells updateprofile which source the JSON came from.
			HF.updateprofile(result, "fromserver");
		} else {
			// backend not reached: show the cached copy read in onCreateView
			HF.updateprofile(HF.profile_json, "fromdb");
		}
	}
}
