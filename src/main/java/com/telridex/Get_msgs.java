/*
 * Downloads a JSON array of chat messages in the background, stores each one in the chat database,
 * then refreshes the chat screen. doInBackground checks connectivity, fetches the URL with an HTTP
 * GET and parses the body. onPostExecute runs on the UI thread: it converts each message's server
 * time to local time before calling insert_complete_msg, then calls updatechat and toast on the
 * Chat_Activity.
 */
package com.telridex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.telridex.dbhelpers.Chat_dbhelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Get_msgs extends AsyncTask<String, Void, JSONArray> {

	String mUrl = "";
	/**
	 * Stays null unless parsing succeeds, so a failed connectivity check, request or parse yields
	 * null.
	 */
	JSONArray jArray;
	Chat_dbhelper chat_db;
	Context myContext;
	Chat_Activity HF;
	
	Get_msgs(Chat_dbhelper db, Context context, Chat_Activity hf) {
        chat_db = db;
        myContext = context;
        HF= hf;
	}
	
	@Override
	protected JSONArray doInBackground(String... urls) {
		// params comes from the execute() call: params[0] is the url.
		return downloadUrl(urls[0]);
	}

	private JSONArray downloadUrl(String myUrl) {
		mUrl = myUrl;
		ArrayList<String> entries = new ArrayList<String>();
		if (hasActiveInternetConnection(myContext)) {
			InputStream is = null;
			// http get
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(mUrl);
				HttpResponse response = httpclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			} catch (Exception e) {
			}
			// No stream means the request failed; jArray is still null at this point.
			if (is == null)
				return jArray;
			// convert response to string
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed even if reading fails part way; whatever text was read
				// still goes to the parser.
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String result = sb.toString();
			// try parse the string to a JSON array
			
			try {
				jArray = new JSONArray(result);
			} catch (JSONException e) {
			}

		}
		return jArray;
	}

	@Override
	protected void onPostExecute(JSONArray entries) {
		String k;
		// A null result is treated as empty, but updatechat and toast still run afterwards.
		for (int i = 0; entries != null && i < entries.length(); i++) {
			try {
				JSONObject j = entries.getJSONObject(i);
				
				k="to";
				// A type value containing "from" stores the message as "from"; every other type is
				// stored as "to".
				if (j.getString("type").contains("from"))
					k="from";
				
				// time is packed as HHMMSS: 143025 gives hrs 14, then the remainder 3025 gives min
				// 30 and sec 25.
				int time_int=Integer.valueOf(j.getString("time"));
				int hrs,min,sec;
				hrs=time_int/10000;
				time_int%=10000;
				min=time_int/100;
				sec=time_int%100;
				
				Date dt = new Date();
		        Calendar c = Calendar.getInstance();
		        // year counts from 1900 and month is zero-based, the same forms Date.getYear and
		        // getMonth return when the values are stored below.
		        c.set(Integer.valueOf(j.getString("year"))+1900,Integer.valueOf(j.getString("month")),Integer.valueOf(j.getString("date")),hrs,min,sec);
		        Date d = c.getTime();
		        // Adds the default zone's current offset to turn server time into local time; with
		        // an offset of +5:30, 14:30:25 becomes 20:00:25.
		        Date fromGmt = new Date(d.getTime() + TimeZone.getDefault().getOffset(dt.getTime()));
		        
				// The local time is stored back in the same packed forms, with the raw gmt field
				// kept alongside.
				chat_db.insert_complete_msg(HF.email_to,k,j.getString("msg"),String.valueOf(fromGmt.getDate()),String.valueOf(fromGmt.getMonth()),String.valueOf(fromGmt.getYear()) ,String.valueOf(fromGmt.getHours()*10000+fromGmt.getMinutes()*100+fromGmt.getSeconds()),1,j.getString("gmt"));
			} catch (JSONException e) {
				// Only this message is skipped; the rest of the array is still stored.
				e.printStackTrace();
			}	
		}
		HF.updatechat();
		HF.toast();
	}

	public static boolean hasActiveInternetConnection(Context myContext) {
		// Returns true only when an active network exists and a fixed external URL answers 200
		// within the 1500 ms connect timeout; any IOException counts as unreachable.
		if (isNetworkAvailable(myContext)) {
			boolean isreachable = false;
			try {
				HttpURLConnection urlc = (HttpURLConnection) (new URL(
						"http://www.google.co.in").openConnection());
				urlc.setRequestProperty("User-Agent", "Test");
				urlc.setRequestProperty("Connection", "close");
				urlc.setConnectTimeout(1500);
				urlc.connect();
				isreachable = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK); // Successful
																// response
				urlc.disconnect();
			} catch (IOException e) {
			}
			return isreachable;
		} else
			return false;
	}

	private static boolean isNetworkAvailable(Context myContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) myContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Any active network counts as available; its connected state is not checked.
		return activeNetworkInfo != null;
	}

	
}
