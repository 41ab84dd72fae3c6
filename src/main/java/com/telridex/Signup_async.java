/*
 * Creates an account by sending the email and password held by Profile_info_after_signup to the
 * sign-up endpoint. It then returns the reply text to that fragment's displayresults_signup. The
 * fragment must still be attached, since its activity supplies the context for the connectivity
 * check. A missing connection takes the toast branch instead.
 */
package com.telridex;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class Signup_async extends AsyncTask<Void,Void,String>
{
	public HttpClient client = new DefaultHttpClient();
	Profile_info_after_signup fragment = null;
	boolean show_no_net = false;
	public Signup_async(Profile_info_after_signup fragment)
	{
		this.fragment = fragment;
	}
	@Override
	protected String doInBackground(Void... params) {
		String reply = null;
		// getActivity must not be null here, so the fragment has to stay attached while the task
		// starts.
		if(Login_async.hasActiveInternetConnection(fragment.getActivity().getApplicationContext()))
		{
			try {
				HttpGet request = new HttpGet("http://login-backend.example/Signup?email="+URLEncoder.encode(fragment.email, "UTF-8")+"&pass="+URLEncoder.encode(fragment.password, "UTF-8"));

				HttpResponse response = client.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();

				// A status other than 200 is thrown, then logged and rethrown by the catch, so
				// displayresults_signup is not called for it.
				if (statusCode != HttpStatus.SC_OK) {
					String reason = response.getStatusLine().getReasonPhrase();
					throw new RuntimeException("Trouble signing up" + "(code=" + statusCode + "):" + reason);
				}

				HttpEntity entity = response.getEntity();
				reply = EntityUtils.toString(entity);
			} catch (Exception e) {
				Log.w("Signup", e);
				throw new RuntimeException(e);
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
		if(this.show_no_net)
		{
			fragment.progress.cancel();
			fragment.show_net_toast();
		}
		else
		{
			// result here is the full body of a 200 reply.
			fragment.displayresults_signup(result);
		}
	}
}
