/*
 * Background backend login for a member identified only by email, as taken from the LinkedIn
 * redirect. When Login_async reports a connection, it sends the email to Linkedin_login and
 * returns the reply text; otherwise it flags the missing network. onPostExecute records the
 * outcome in the activity's no_net and then calls show_net_toast or displayresults.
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

class Linkedin_login_async extends AsyncTask<Void,Void,String>
{
	public HttpClient client = new DefaultHttpClient();
	Linkedin_mainNetActivity fragment = null;
	boolean show_no_net = false;
	public Linkedin_login_async(Linkedin_mainNetActivity fragment)
	{
		this.fragment = fragment;
	}
	@Override
	protected String doInBackground(Void... params) {
		String reply = null;
		if(Login_async.hasActiveInternetConnection(fragment.getActivity().getApplicationContext()))
		{
			try {
				// The email field is read on the background thread; the WebView callback set it
				// before starting the task. URLEncoder keeps characters such as + and & inside the
				// parameter.
				HttpGet request = new HttpGet("http://login-backend.example/Linkedin_login?email="+URLEncoder.encode(fragment.email.getText().toString(), "UTF-8"));

				HttpResponse response = client.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();

				if (statusCode != HttpStatus.SC_OK) {
					String reason = response.getStatusLine().getReasonPhrase();
					throw new RuntimeException("Trouble getting names" + "(code=" + statusCode + "):" + reason);
				}

				HttpEntity entity = response.getEntity();
				reply = EntityUtils.toString(entity);
			} catch (Exception e) {
				Log.w("Names", e);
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
			fragment.show_net_toast();
			// no_net is set after the toast on failure, and before displayresults on success, so
			// displayresults always sees false.
			fragment.no_net = true;
		}
		else
		{
			fragment.no_net = false;
			fragment.displayresults(result);
		}
	}
}
