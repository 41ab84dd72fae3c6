/*
 * Sends one GET, built by the caller, to the URL given as the first execute argument, after a
 * connectivity check through Login_async. It then reports to the Willing_to_provide_fragment given
 * at construction. The background step records a missing connection in show_no_net. onPostExecute
 * reads that flag on the main thread and either shows the no-network toast or closes the
 * fragment's progress dialog; the reply body is never handed on.
 */
package com.telridex;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class Save_in_willing extends AsyncTask<String,Void,String>
{
	public HttpClient client = new DefaultHttpClient();
	Context myContext;
	Willing_to_provide_fragment fragment = null;
	/**
	 * Written only in doInBackground and read only in onPostExecute; AsyncTask runs the second
	 * after the first, so the flag is seen there.
	 */
	boolean show_no_net = false;
	public Save_in_willing(Context context, Willing_to_provide_fragment fragment)
	{
		this.myContext = context;
		this.fragment = fragment;
	}
	@Override
	protected String doInBackground(String... params) {
		String reply = null;
		if(Login_async.hasActiveInternetConnection(myContext))
		{
			try {
				HttpGet request = new HttpGet(params[0]);

				HttpResponse response = client.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();

				// Any status other than 200 becomes an exception here. The catch below logs it and
				// rethrows it unchecked, so onPostExecute is not reached for that task.
				if (statusCode != HttpStatus.SC_OK) {
					String reason = response.getStatusLine().getReasonPhrase();
					throw new RuntimeException("Trouble saving seeking/providing" + "(code=" + statusCode + "):" + reason);
				}

				HttpEntity entity = response.getEntity();
				reply = EntityUtils.toString(entity);
			} catch (Exception e) {
				Log.w("Save_in_willing", e);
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
		// With no network the progress dialog is cancelled here directly, before the toast.
		if(this.show_no_net)
		{
			fragment.progress.cancel();
			fragment.show_net_toast();
		}
		else
		{
			fragment.closeprogressdialog();
		}
	}
}
