/*
 * Performs the login request off the UI thread for a Login fragment. doInBackground first checks
 * that a network is active and that an external page answers 200 within a 1.5 s connect timeout.
 * It then sends the URL-encoded email and password as a GET query and returns the response body.
 * Any failure only sets show_no_net, and onPostExecute uses that flag to choose between the
 * fragment's show_net_toast and displayresults.
 */
package com.telridex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class Login_async extends AsyncTask<Void,Void,String>
{
	public HttpClient client = new DefaultHttpClient();
	Login loginFragment=null;
	boolean show_no_net = false;
	public Login_async(Login loginFragment)
	{
		this.loginFragment = loginFragment;

	}
	@Override
	protected String doInBackground(Void... params) {
		String reply = null;
		if(hasActiveInternetConnection(loginFragment.getActivity().getApplicationContext()))
		{
			try {
				HttpGet request = new HttpGet("http://login-backend.example/Login_check?email="+URLEncoder.encode(loginFragment.email.getText().toString(), "UTF-8")+"&pass="+URLEncoder.encode(loginFragment.password.getText().toString(), "UTF-8"));
	
				HttpResponse response = client.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();
	
				// A non-200 status is turned into an exception so the catch below handles it like
				// a network failure, and reply stays null.
				if (statusCode != HttpStatus.SC_OK) {
					String reason = response.getStatusLine().getReasonPhrase();
					throw new RuntimeException("Trouble getting names" + "(code=" + statusCode + "):" + reason);
				}
	
				HttpEntity entity = response.getEntity();
				reply = EntityUtils.toString(entity);
			} catch (Exception e) {
				Log.w("Names", e);
				this.show_no_net = true;
			}
		}
		else
		{
			this.show_no_net = true;
		}
		return reply;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// When the flag is false, result holds the body of a 200 response.
		if(this.show_no_net)
		{
			loginFragment.show_net_toast();
			loginFragment.no_net = true;
		}
		else
		{
			loginFragment.no_net = false;
			loginFragment.displayresults(result);
		}
	}
	
	/**
	 * Returns true only when a network is active and a GET to a fixed external URL connects within
	 * 1500 ms and answers HTTP 200. Any IOException, such as a timeout, yields false.
	 */
	public static boolean hasActiveInternetConnection(Context myContext) {
	    if (isNetworkAvailable(myContext)) {
	        try {
	            HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.co.in").openConnection());
	            urlc.setRequestProperty("User-Agent", "Test");
	            urlc.setRequestProperty("Connection", "close");
	            urlc.setConnectTimeout(1500); 
	            urlc.connect();
	            return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
	        } catch (IOException e) {
	            return (false);  
	        }
	    } else {
	        return false;
	    }
	}
	/**
	 * Checks only that some network is active, not that it can reach anything.
	 */
	private static boolean isNetworkAvailable(Context myContext) {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}
}
