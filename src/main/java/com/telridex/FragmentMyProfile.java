/*
 * Builds the user's own profile view. It looks up every view the inherited fill code uses, wires
 * the name editor, three tabs and a swipe detector over a ViewFlipper, then starts the profile,
 * picture and connection loads behind a spinner. The profile is first read from Profile_dbhelper
 * and then requested from retrieve_self_profile with the user's email on both sides. The picture
 * comes from the neteasy_images folder when a saved copy exists, otherwise from the server through
 * DownloadImageTask_othersprofile, which saves it back there.
 */
package com.telridex;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telridex.adapter.Connections_list_adapter;
import com.telridex.application.MyApplication;
import com.telridex.dbhelpers.Connections_dbhelper;
import com.telridex.dbhelpers.Profile_dbhelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The user's own profile. It shares fragment_myprofile and the filling code (updateprofile) with
 * FragmentOthersProfile, keeps the name's edit icon and hides the connect button; its connections are
 * loaded by LoadUsers_connections, which also stores them in Connections_dbhelper.
 */
public class FragmentMyProfile extends FragmentOthersProfile {

	/**
	 * Opened in onCreateView and closed in onDetach, so onDetach assumes onCreateView has run.
	 */
	Connections_dbhelper connectionsdbhelper;

	public FragmentMyProfile() {
	}

	public FragmentMyProfile(LoggedIn_MainActivity context) {
		super(context);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_myprofile,
				container, false);
		this.inflater = inflater;
		// parent, email and sessionid come from the hosting activity and its session here, so they
		// are set even when the framework used the no-argument constructor.
		parent = (LoggedIn_MainActivity) getActivity();
		email = parent.email;
		MyApplication session = (MyApplication) parent.getApplication();
		sessionid = session.getSessionid();
		profiledbhelper = new Profile_dbhelper(parent.getApplicationContext(), session);
		connectionsdbhelper = new Connections_dbhelper(parent.getApplicationContext(), session);
		seeking_array_list.addAll(Arrays.asList(getResources().getStringArray(R.array.seeking_array)));
		providing_array_list.addAll(Arrays.asList(getResources().getStringArray(R.array.willing_array)));

		img_connect = (ImageView) rootView.findViewById(R.id.accept_button_requests_profile);
		connect_status = (TextView) rootView.findViewById(R.id.status_of_connection_profile);
		// The connect button and its status only apply to other people's profiles. INVISIBLE hides
		// them but keeps their space in the layout.
		img_connect.setVisibility(View.INVISIBLE);
		connect_status.setVisibility(View.INVISIBLE);
		edit_name = (ImageView) rootView.findViewById(R.id.pencil_icon);
		// only the name has an editor, so the other pencils stay hidden as on others' profiles
		for (int id : new int[] { R.id.add_seeking_image, R.id.add_providing_image, R.id.add_skills_image,
				R.id.edit_contact_image_profile })
			rootView.findViewById(id).setVisibility(View.INVISIBLE);
		name = (TextView) rootView.findViewById(R.id.first_page_profile_name);
		position = (TextView) rootView.findViewById(R.id.first_page_position);
		location = (TextView) rootView.findViewById(R.id.first_page_location);
		oneline = (TextView) rootView.findViewById(R.id.profile_purpose);
		mobile_contact = (TextView) rootView.findViewById(R.id.textview_mobile_no_profile);
		email_contact = (TextView) rootView.findViewById(R.id.textview_email_full_profile);
		address_contact = (TextView) rootView.findViewById(R.id.textview_address_full_profile);
		skills_list_linearlayout = (LinearLayout) rootView.findViewById(R.id.skills_list_linearlayout);
		seeking_list_linearlayout = (LinearLayout) rootView.findViewById(R.id.seeking_list_linearlayout);
		providing_list_linearlayout = (LinearLayout) rootView.findViewById(R.id.providing_list_linearlayout);
		groups_linear_layout = (LinearLayout) rootView.findViewById(R.id.groups_linearlayout);
		groups_pull_text = (RelativeLayout) rootView.findViewById(R.id.groups_pull_text_relative);
		profile_pic = (ImageView) rootView.findViewById(R.id.profile_photo_firstpage);
		progressbar_profilepic = (ProgressBar) rootView.findViewById(R.id.progressbar_profilepic);
		list_connections = (GridView) rootView.findViewById(R.id.connections_main_feed_list);
		text_connections = (TextView) rootView.findViewById(R.id.textView_connections);
		progress_connections = (ProgressBar) rootView.findViewById(R.id.progress_connections);
		flipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper1_myprofile);
		moreinfo = (Button) rootView.findViewById(R.id.moreinfo_button_myprofile);
		connections = (Button) rootView.findViewById(R.id.connections_button_myprofile);
		groups = (Button) rootView.findViewById(R.id.groups_button_myprofile);

		// the pencil opens the name, position and location editor
		edit_name.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The editor is added on top of the current page rather than replacing it, and a
				// title and a nav_position of 0 are pushed alongside the back-stack entry.
				Fragment fragment = new Profile_name_details_fragment(parent,
						FragmentMyProfile.this);
				parent.getFragmentManager().beginTransaction()
						.add(R.id.frame_container, fragment)
						.addToBackStack(null).commit();
				parent.action_bar_title.setText("Edit Profile");
				parent.action_bar_titles.add("Edit Profile");
				parent.nav_position.add(0);
			}
		});

		// the tabs pick the flipper page; button keeps the page for the swipe handler
		View.OnClickListener tab = new View.OnClickListener() {
			public void onClick(View v) {
				// button is 1, 2 or 3 for more info, connections and groups, and tab index i
				// matches button - 1. Pressing connections sets button to 2, draws tab 1 white on
				// the sign-up background and shows flipper child 1.
				button = v == moreinfo ? 1 : (v == connections ? 2 : 3);
				Button[] tabs = { moreinfo, connections, groups };
				for (int i = 0; i < tabs.length; i++) {
					tabs[i].setBackgroundResource(i == button - 1 ? R.drawable.rectangle_signup_noround_corners
							: R.drawable.rectangle_login_noround_corners);
					tabs[i].setTextColor(parent.getResources().getColor(
							i == button - 1 ? R.color.white : R.color.black));
				}
				flipper.setDisplayedChild(button - 1);
			}
		};
		moreinfo.setOnClickListener(tab);
		connections.setOnClickListener(tab);
		groups.setOnClickListener(tab);
		// Every touch on the flipper goes to the GestureDetector. Returning true claims the whole
		// gesture, so the swipe handler also receives its move and up events.
		detector = new GestureDetector(new SwipeGestureDetector());
		flipper.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return true;
			}
		});

		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading Profile ... ");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.show();

		// The stored profile JSON is loaded first. LoadOthersProfile then asks the server, sending
		// the user's own email as both email and otheremail.
		profile_json = profiledbhelper.get_profile(email);
		new LoadOthersProfile(parent.getApplicationContext(), this)
				.execute(new String[] { "http://backend.example/"
						+ "retrieve_self_profile?email=" + email
						+ "&otheremail=" + email + "&s_id=" + sessionid });

		File imgFile = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "neteasy_images" + File.separator
				+ email.replaceAll("@", "_") + ".jpg");
		// A saved file is decoded and shown with no network call. Otherwise the download task
		// shows the picture, hides the bar and saves it under this email for the next visit.
		if (imgFile.exists()) {
			profile_pic.setImageBitmap(BitmapFactory.decodeFile(imgFile.getAbsolutePath()));
			progressbar_profilepic.setVisibility(View.GONE);
		} else {
			new DownloadImageTask_othersprofile(this, profile_pic,
					progressbar_profilepic, email).execute(new String[] {
					"http://backend.example/Retrieve_image?name=" + email
							+ "&s_id=" + sessionid });
		}

		adapter = new Connections_list_adapter(parent.getApplicationContext(),
				inflater, parent);
		list_connections.setAdapter(adapter);
		// entries is replaced with a fresh list each time the view is built, and the connections
		// progress bar is shown before LoadUsers_connections starts.
		entries = new ArrayList<Users_info_list>();
		progress_connections.setVisibility(View.VISIBLE);
		new LoadUsers_connections(adapter, parent.getApplicationContext(), this,
				"insert").execute(new String[] { "http://backend.example/"
				+ "user_connections?email=" + email + "&s_id=" + sessionid });

		return rootView;
	}

	/**
	 * Closes the connections helper opened in onCreateView after the superclass's own detach
	 * handling has run.
	 */
	public void onDetach() {
		super.onDetach();
		connectionsdbhelper.close();
	}
}
