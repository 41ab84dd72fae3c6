/*
 * Fetches one picture from a URL on a background thread. Then, on the UI thread, it shows the
 * picture in the given ImageView and hands it to FragmentOthersProfile.saveProfilePic under the
 * stored name.
 */
package com.telridex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.net.URL;

class DownloadImageTask_othersprofile extends AsyncTask<String, Void, Bitmap> {
	FragmentOthersProfile HF;
	ImageView image;
	ProgressBar progress;
	String name;

	// progress may be null (group pictures have none); name is the file the picture is kept under
	DownloadImageTask_othersprofile(FragmentOthersProfile hf, ImageView image,
			ProgressBar progress, String name) {
		this.HF = hf;
		this.image = image;
		this.progress = progress;
		this.name = name;
	}

	@Override
	protected Bitmap doInBackground(String... param) {
		Bitmap bitmap = null;
		try {
			// A failed read is logged and leaves bitmap null; decodeStream also returns null for
			// data it cannot decode.
			bitmap = BitmapFactory.decodeStream(new URL(param[0]).openStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
		// Only a decoded picture is shown and saved, while the progress bar is hidden either way.
		if (result != null) {
			image.setImageBitmap(result);
			HF.saveProfilePic(result, name);
		}
	}
}
