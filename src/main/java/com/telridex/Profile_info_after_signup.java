/*
 * Collects the profile details and optional picture a user enters right after signup, and drives
 * the requests that store them. The confirm button checks that name, position and location are
 * filled in, then starts Signup_async. displayresults_signup handles a signup reply: it either
 * finishes, or registers the user with QuickBlox and saves the QuickBlox id through
 * Qbdetails_async. Tapping the picture opens a chooser of camera apps and gallery pickers;
 * onActivityResult turns the chosen image into a content URI and starts Profile_picture_firstpage.
 * save_profile_info sends the text fields through Profile_info_first, and the signup and profile
 * paths leave the screen by popping the back stack after two seconds.
 */
package com.telridex;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telridex.application.MyApplication;
import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.result.Result;
import com.quickblox.module.auth.QBAuth;
import com.quickblox.module.users.QBUsers;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Profile_info_after_signup extends Fragment {

	Button confirm;
	EditText name, position, native_place;

	// for profile pic
	ImageView profile_pic;
	/**
	 * Last signup reply, stored by displayresults_signup and shown again in the toasts of
	 * displayresults.
	 */
	String result = "";
	String selectedImagePath = "";
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	int SELECT_PICTURE = 1;
	boolean pro_pic = false;

	// progress
	ProgressDialog progress;
	ProgressBar pb;

	// email
	String email;
	String password;
	/**
	 * Target file for camera apps. It is set before the chooser opens and read back in
	 * onActivityResult when the result came from a camera.
	 */
	Uri outputFileUri;

	/**
	 * Copied from MyApplication in onCreateView.
	 */
	public String sessionid = "";

	Start_Activity parent = null;

	Profile_info_after_signup(Start_Activity activity) {
		parent = activity;
	}

	public Profile_info_after_signup() {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle State) {
		View rootview = inflater.inflate(R.layout.first_page, container, false);
		// Replaces any activity given to the constructor, so from here on parent is the activity
		// the view is attached to.
		parent = (Start_Activity) getActivity();

		MyApplication application = (MyApplication) parent.getApplication();
		sessionid = application.getSessionid();
		// Requires arguments holding "email" and "pass". The email is used later in every backend
		// and QuickBlox request.
		email = getArguments().getString("email");
		password = getArguments().getString("pass");

		confirm = (Button) rootview.findViewById(R.id.first_page_confirm);
		name = (EditText) rootview.findViewById(R.id.first_page_profile_name);
		position = (EditText) rootview.findViewById(R.id.first_page_position);
		native_place = (EditText) rootview.findViewById(R.id.first_page_location);
		pb = (ProgressBar) rootview.findViewById(R.id.progressBar1);

		profile_pic = (ImageView) rootview
				.findViewById(R.id.profile_photo_firstpage);
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Signing up ... ");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);

		profile_pic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// Each tap picks a fresh name of the form img_<current millis>.jpg under NetEasy
				// on external storage, so successive photos get distinct files.
				final File root = new File(
						Environment.getExternalStorageDirectory() + File.separator + "NetEasy" + File.separator);
				root.mkdirs();
				final String fname = "img_" + System.currentTimeMillis() + ".jpg";
				final File sdImageMainDirectory = new File(root, fname);
				outputFileUri = Uri.fromFile(sdImageMainDirectory);

				List<Intent> cameraIntents = new ArrayList<Intent>();
				final Intent captureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				PackageManager packageManager = parent.getPackageManager();
				List<ResolveInfo> listCam = packageManager
						.queryIntentActivities(captureIntent, 0);
				// Builds one explicit capture intent per installed camera app, each told to write
				// to outputFileUri, so any camera choice saves to the known file.
				for (ResolveInfo res : listCam) {
					final String packageName = res.activityInfo.packageName;
					final Intent intent = new Intent(captureIntent);
					intent.setComponent(new ComponentName(
							res.activityInfo.packageName, res.activityInfo.name));
					intent.setPackage(packageName);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
					cameraIntents.add(intent);
				}

				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);

				final Intent chooserIntent = Intent.createChooser(intent,
						"Select Source");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						cameraIntents.toArray(new Parcelable[] {}));

				startActivityForResult(chooserIntent, SELECT_PICTURE);
			}

		});

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The spinner and cleared button text show progress at once; the else branch
				// restores both if validation fails.
				pb.setVisibility(View.VISIBLE);
				confirm.setText("");
				// compareTo("") != 0 just means non-empty, so a field holding only spaces counts
				// as filled.
				if (name.getText().toString().compareTo("") != 0
						&& native_place.getText().toString()
								.compareTo("") != 0
								&& position.getText().toString().compareTo("") != 0) {
					progress.setMessage("Signing up...");
					progress.show();

					new Signup_async(Profile_info_after_signup.this).execute();
				} else {
					Toast.makeText(parent.getApplicationContext(),
							"Complete all fields", Toast.LENGTH_LONG).show();
					confirm.setText("Confirm");
					pb.setVisibility(View.INVISIBLE);
				}
			}

		});

		return rootview;
	}

	/**
	 * Handles the reply to the profile update. A reply containing "yes" shows the stored signup
	 * message. Anything else, including the empty string passed on QuickBlox failures, shows it
	 * with an error note. Either way the button and spinner are reset and the fragment is popped
	 * 2000 ms later.
	 */
	public void displayresults(String reply) {

		progress.cancel();
		if (reply.contains("yes")) {
			confirm.setText("Confirm");
			pb.setVisibility(View.INVISIBLE);

			Toast.makeText(parent.getApplicationContext(), result,
					Toast.LENGTH_LONG).show();
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					parent.getFragmentManager().popBackStackImmediate();
				}
			}, 2000);
		} else {
			confirm.setText("Confirm");
			pb.setVisibility(View.INVISIBLE);
			Toast.makeText(
					parent.getApplicationContext(),
					result
					+ "\n Error Saving your info.Confirm and login to update profile Info.",
					Toast.LENGTH_LONG).show();

			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					parent.getFragmentManager().popBackStackImmediate();
				}
			}, 2000);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK
				&& requestCode == SELECT_PICTURE) {
			final boolean isCamera;
			// A null intent counts as a camera result, and so does an intent whose action is
			// ACTION_IMAGE_CAPTURE. Any other intent is read as a gallery pick whose URI comes
			// from getData().
			if (data == null) {
				isCamera = true;
			} else {
				final String action = data.getAction();
				if (action == null) {
					isCamera = false;
				} else {
					isCamera = action
							.equals(MediaStore.ACTION_IMAGE_CAPTURE);
				}
			}

			Uri selectedImageUri;
			if (isCamera) {
				selectedImageUri = outputFileUri;
			} else {
				selectedImageUri = data == null ? null : data.getData();
			}

			if (selectedImageUri != null
					&& !selectedImageUri.toString().startsWith("content://")
					&& selectedImageUri.toString().startsWith("file://")) {
				selectedImageUri = getImageContentUri(
						parent.getApplicationContext(),
						selectedImageUri.getPath());
			}

			if (selectedImageUri != null
					&& selectedImageUri.toString().startsWith("content://")) {
				try {

					selectedImagePath = getPath(selectedImageUri);
					profile_pic.setImageURI(selectedImageUri);

					// Falls back to "JPEG" when the MIME query fails or returns no row. A query
					// error is shown as a toast, but the upload still starts.
					String strMimeType = "JPEG";
					try {
						Cursor cursor = parent
								.getApplicationContext()
								.getContentResolver()
								.query(selectedImageUri,
										new String[] { MediaStore.MediaColumns.MIME_TYPE },
										null, null, null);
						if (cursor != null && cursor.moveToNext()) {
							strMimeType = cursor.getString(0);
						}
					} catch (Exception e) {

						Toast.makeText(parent.getApplicationContext(),
								e.getMessage(), Toast.LENGTH_LONG).show();
					}

					progress.setMessage("Uploading Picture...");
					progress.show();
					// The dialog stays up until something cancels it; displayresults_image is the
					// method here that does so for the picture path.
					new Profile_picture_firstpage(Profile_info_after_signup.this, selectedImageUri, strMimeType).execute();
				} catch (Exception e) {
					Toast.makeText(parent.getApplicationContext(),
							e.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(
						parent.getApplicationContext(),
						"Unable to Select Picture...Please continue without picture for now.. you can change it from My Profile edit section. Thank you.\n Sorry for the inconvenience.",
						Toast.LENGTH_LONG).show();
			}

		}
	}

	public static Uri getImageContentUri(Context context, String imageFilePath) {
		Uri uri = null;
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { imageFilePath }, null);

		if (cursor != null && cursor.moveToFirst()) {

			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			Uri baseUri = Uri.parse("content://media/external/images/media");
			uri = Uri.withAppendedPath(baseUri, "" + id);
		} else if (imageFilePath != null
				&& imageFilePath.compareTo("") != 0) {

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, imageFilePath);
			uri = context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		return uri;
	}

	/**
	 * Resolves a content URI back to a file path through the DATA column of the first row. When
	 * the query gives no cursor, the URI's own path is used; a null URI gives null.
	 */
	public String getPath(Uri uri) {

		String path = null;
		if (uri != null) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = parent.managedQuery(uri, projection, null, null,
					null);

			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			} else
				path = uri.getPath();
		}

		return path;
	}

	public void show_net_toast() {
		Toast.makeText(parent.getApplicationContext(),
				"Unable to reach Servers", Toast.LENGTH_LONG).show();
	}

	/**
	 * Closes the upload dialog and shows the reply text as it is.
	 */
	public void displayresults_image(String string) {
		progress.cancel();

		Toast.makeText(parent.getApplicationContext(), string,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * A reply containing "Registered" is shown and the fragment is popped after 2000 ms. Any other
	 * reply starts a chain of QuickBlox calls: create a session, sign up a user whose login and
	 * password are both the email, look that user up by login, then run Qbdetails_async with the
	 * email and the user's id. A failure at any step calls displayresults(""), which takes its
	 * error branch.
	 */
	public void displayresults_signup(String string) {

		result = string;
		if (string.contains("Registered")) {
			progress.cancel();
			Toast.makeText(parent.getApplicationContext(), string,
					Toast.LENGTH_LONG).show();
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					parent.getFragmentManager().popBackStackImmediate();
				}
			}, 2000);
		} else {
			QBAuth.createSession(new QBCallbackImpl() {
				@SuppressWarnings("rawtypes")
				@Override
				public void onComplete(Result result) {
					if (result.isSuccess()) {

						// register user
						QBUser user = new QBUser(email, email);
						QBUsers.signUp(user, new QBCallbackImpl() {
							@SuppressWarnings("rawtypes")
							@Override
							public void onComplete(Result result) {
								if (result.isSuccess()) {

									QBUsers.getUserByLogin(email,
											new QBCallbackImpl() {
										@SuppressWarnings({ "unchecked", "rawtypes" })
										@Override
										public void onComplete(
												Result result) {
											if (result.isSuccess()) {
												QBUserResult qbUserResult = (QBUserResult) result;
												(new Qbdetails_async(
														Profile_info_after_signup.this))
														.execute("http://app-backend.example/save_qb_credentials?email="
																+ Uri.encode(email)
																+ "&userid="
																+ qbUserResult
																.getUser()
																.getId()
																.toString());
											} else {
												displayresults("");
											}
										}
									});

								} else {
									displayresults("");
								}
							}
						});

					} else {
						displayresults("");
					}
				}
			});

		}

	}
	/**
	 * Shows the progress dialog before Profile_info_first runs; that task's onPostExecute passes
	 * the server reply to displayresults, which cancels the dialog.
	 */
	public void save_profile_info(){
		progress.setMessage("Updating Profile...");
		progress.show();
		new Profile_info_first(this).execute();
		
	}

}
