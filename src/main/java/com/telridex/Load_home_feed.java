/*
 * Parses one page of the feed in the background into a fresh list, and makes every change to
 * Fragment_feed on the UI thread in onPostExecute. That is where the split into the two lists and
 * the per-page counts ListAdd1 and ListAdd2 happen. With no connection, or an I/O failure, only
 * the progress is closed and the toast shown; the lists and stop flags stay as they were.
 */
package com.telridex;

import android.content.Context;
import android.os.AsyncTask;

import com.telridex.adapter.Homefeed_list_adapter;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one page of /home_feed: the user's own rows go to the activity list (entries), the rows of
 * connections to the connections list (entries2). An empty page stops further paging of both.
 */
class Load_home_feed extends AsyncTask<String, Void, ArrayList<Home_feed_row_data>> {
	Homefeed_list_adapter mAdapter;
	Context myContext;
	Fragment_feed HF;
	boolean show_no_net = false;

	Load_home_feed(Homefeed_list_adapter adapter, Context context, Fragment_feed hf) {
		this.mAdapter = adapter;
		this.myContext = context;
		this.HF = hf;
	}

	@Override
	protected ArrayList<Home_feed_row_data> doInBackground(String... param) {
		// A new list per page keeps the fragment's lists untouched until onPostExecute.
		ArrayList<Home_feed_row_data> rows = new ArrayList<Home_feed_row_data>();
		if (LoadUsers.hasActiveInternetConnection(myContext)) {
			try {
				HttpClient client = new DefaultHttpClient();
				// each line of the response is one JSON feed row
				for (String line : EntityUtils.toString(client.execute(new HttpGet(param[0])).getEntity()).split("\n")) {
					try {
						JSONObject json_data = new JSONObject(line);
						Home_feed_row_data row = new Home_feed_row_data();
						row.who_email = json_data.getString("who_email");
						row.whom_time = json_data.getString("whom_time");
						row.description = json_data.getString("description");
						rows.add(row);
					} catch (JSONException e) {
					}
				}
			} catch (IOException e) {
				// The body is read in full before parsing, so an IOException here always leaves
				// rows empty.
				show_no_net = true;
			}
		} else {
			show_no_net = true;
		}
		return rows;
	}

	@Override
	protected void onPostExecute(ArrayList<Home_feed_row_data> rows) {
		if (show_no_net) {
			HF.closeprogress();
			HF.show_net_toast();
			return;
		}
		if (rows.size() == 0) {
			HF.stop_calling_feed1 = true;
			HF.stop_calling_feed2 = true;
			HF.closeprogress();
			return;
		}
		// The counters are reset per page so they describe only this page's split.
		HF.ListAdd1 = 0;
		HF.ListAdd2 = 0;
		for (Home_feed_row_data row : rows) {
			// Example: a page of three rows, two by HF.email and one by someone else, gives
			// ListAdd1 = 2 and ListAdd2 = 1, so previous_feed is not called.
			if (row.who_email.equals(HF.email)) {
				HF.entries.add(row);
				HF.ListAdd1++;
			} else {
				HF.entries2.add(row);
				HF.ListAdd2++;
			}
		}
		HF.update_list();
		HF.update_list2();
		// a page that gave one list nothing: ask the next page so that list can fill too
		if (HF.ListAdd1 == 0 || HF.ListAdd2 == 0) {
			HF.previous_feed();
		}
	}
}
