/*
 * Uploads the picked picture for Profile_info_after_signup. It reads the whole image through the
 * content resolver into memory, then posts it as a raw body with the given MIME type to
 * Upload_image, naming it by the URL-encoded email. The reply text goes to displayresults_image.
 * Without a connection nothing is read or sent and a fixed message is passed instead.
 */
package com.telridex;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class Profile_picture_firstpage extends AsyncTask<Void,Void,String>
{
	public HttpClient client = new DefaultHttpClient();
	Profile_info_after_signup fragment = null;
	Uri imageUri;
	String mimeType;
	public Profile_picture_firstpage(Profile_info_after_signup fragment, Uri imageUri, String mimeType)
	{
		this.fragment = fragment;
		this.imageUri = imageUri;
		this.mimeType = mimeType;
	}
	@Override
	protected String doInBackground(Void... params) {
		String reply = "";
		if(Login_async.hasActiveInternetConnection(fragment.getActivity().getApplicationContext()))
		{
			try {
				InputStream is = fragment.getActivity().getContentResolver().openInputStream(imageUri);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Copies at most 4096 bytes per read until read returns -1. A 10000-byte image
				// could take reads of 4096, 4096 and 1808.
				byte[] buffer = new byte[4096];
				int read;
				while ((read = is.read(buffer)) != -1) {
					bytes.write(buffer, 0, read);
				}
				is.close();

				// URLEncoder with UTF-8 turns "@" in the email into "%40".
				HttpPost request = new HttpPost("http://backend.example/Upload_image?name="+URLEncoder.encode(fragment.email, "UTF-8"));
				ByteArrayEntity image = new ByteArrayEntity(bytes.toByteArray());
				image.setContentType(mimeType);
				request.setEntity(image);

				HttpResponse response = client.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();

				// Any status other than 200 becomes an exception, with the code and reason phrase
				// in its message.
				if (statusCode != HttpStatus.SC_OK) {
					String reason = response.getStatusLine().getReasonPhrase();
					throw new RuntimeException("Trouble uploading picture" + "(code=" + statusCode + "):" + reason);
				}

				HttpEntity entity = response.getEntity();
				reply = EntityUtils.toString(entity);
			} catch (Exception e) {
				Log.w("Picture", e);
				throw new RuntimeException(e);
			}
		}
		else
		{
			// This text reaches displayresults_image exactly like a server reply.
			reply = "Please Check Your Network Connection and Try Again";
		}
		return reply;
	}

	@Override
	protected void onPostExecute(String result) {
		fragment.displayresults_image(result);
	}
}
