/*
 * Loads a group's members in the background into two parallel lists on Group_details_fragment.
 * list holds each raw JSON object, and list_images holds a picture per member. After a
 * connectivity probe it GETs the URL, clears both lists once the stream is open, and reads one
 * member per line. Each picture comes from the on-disk cache or is downloaded and saved. Progress
 * updates refresh the fragment's list, and onPostExecute closes progress, shows the no-network
 * toast when needed, and always refreshes.
 */
package com.telridex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

class LoadUsers_group extends AsyncTask<String, String, Void> {
	
	String mUrl = "";
	Context myContext;
	Group_details_fragment HF;
	/**
	 * Makes sure closeprogress runs once, from the first progress update or else from
	 * onPostExecute.
	 */
	boolean flag = true;
	boolean show_no_net = false;

	LoadUsers_group(Context context,
			Group_details_fragment hf) {
		
		this.myContext = context;
		this.HF = hf;

	}

	@Override
	protected Void doInBackground(String... param) {

		return downloadUrl(param[0]);
	}

	@SuppressWarnings("unused")
	private Void downloadUrl(String myurl) {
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
				return null;
			} // make GET request to the given URL

			// each line of the response is one JSON group member

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));

			try {
				String line = null;
				try {
					// The lists are cleared only after the request succeeds, so a failed request
					// leaves the previous members in place.
					HF.list.clear();
					while ((line = reader.readLine()) != null) {
						try {
							JSONObject json_data = new JSONObject(line);
							// The object is added before its picture is fetched. If the picture
							// step throws, the catch adds null so the member still has a slot in
							// list_images.
							HF.list.add(json_data);

							
							try
							{
								
								 
								 File imgFile = new  File(Environment.getExternalStorageDirectory()+File.separator + "neteasy_images" + File.separator+json_data.getString("email").replaceAll("@", "_")+".jpg");
						         if(imgFile.exists())
						         {
						        	 Bitmap profile_pic = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						        	    
						        	 
						        	
						        	 Date dt = new Date(imgFile.lastModified());
						        	 Date today = new Date();
						        	 // Here the threshold is 7: a picture from day 2 seen on day
						        	 // 10 of the same month gives -8 and is refreshed, while one
						        	 // from day 4 (-6) is kept.
						        	 int last_modified = (dt.getYear()*10000)+(dt.getMonth()*100)+dt.getDate();
						        	 int todays = (today.getYear()*10000)+(today.getMonth()*100)+today.getDate();
						        	 
						        	 // refresh the cached picture when it is out of date
						        	 if(last_modified - todays > 7 || last_modified - todays < -7)
						        	 {
						        		 // A failed download here goes to the catch and stores
						        		 // null, not the cached bitmap decoded above.
						        		 profile_pic = BitmapFactory.decodeStream(new URL("http://backend.example/Retrieve_image?name="+json_data.getString("email")+"&s_id="+HF.sessionid).openStream());
						        		 HF.saveProfilePic(profile_pic, json_data.getString("email"));
						        	 }
						        
						        	 
						        	 HF.list_images.add(profile_pic);
						        	
						        }else
						        {
						        	// With no cached file, the image is fetched from the backend
						        	// and saved for next time.
						        	Bitmap profile_pic = BitmapFactory.decodeStream(new URL("http://backend.example/Retrieve_image?name="+json_data.getString("email")+"&s_id="+HF.sessionid).openStream());
						
						        	HF.list_images.add(profile_pic);
							
						        	
						        	 HF.saveProfilePic(profile_pic, json_data.getString("email"));
						        }
							}
							
							catch(Exception e)
							{
								e.printStackTrace();
								HF.list_images.add(null);
							}
							

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Published for every line, including ones that failed to parse.
						publishProgress("hai", "");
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

		return null;

	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// During loading, the list is refreshed only when it has at least one member.
		if(HF.list.size()>0){
		HF.update_list();
		}
		
		if (flag) {
			flag = false;
			HF.closeprogress();
		}
	}

	@Override
	protected void onPostExecute(Void result) {

		if (flag) {
			flag = false;
			HF.closeprogress();
		}
		// The toast covers both a failed probe and a failed request; update_list still runs
		// afterwards either way.
		if (show_no_net) {
			HF.show_net_toast();

		}
		HF.update_list();
	}

	/**
	 * Returns true only when a network is reported and a GET answers 200 within the 1500 ms
	 * connect timeout; any IOException gives false.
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
		return activeNetworkInfo != null;
	}

}
