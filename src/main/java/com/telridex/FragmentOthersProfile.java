/*
 * Shows another user's profile inside LoggedIn_MainActivity and lets the signed-in user connect
 * with them, accept their request or chat with them. onCreateView wires the views and starts
 * background tasks for the profile, the picture and the connection list, handing each task this
 * fragment. updateprofile then fills the views from the profile JSON, writes it to the local
 * profile store and sets up the connect button. The fields button, type_status and profile_json
 * are shared between the tab buttons, the swipe listener and the request callbacks. saveProfilePic
 * writes images into the same folder that onCreateView and updateprofile read from.
 */
package com.telridex;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.telridex.adapter.Connections_list_adapter;
import com.telridex.application.MyApplication;
import com.telridex.dbhelpers.Profile_dbhelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects an arguments bundle holding "email" for the profile to show, and a LoggedIn_MainActivity
 * host, because parent is cast to that type and its fields are read directly.
 */
public class FragmentOthersProfile extends Fragment {

	ProgressBar progress_connections;
	GridView list_connections;
	TextView text_connections;
	View main_parent_view;
	Connections_list_adapter adapter;
	/**
	 * Rows of the connections grid; check_list_connections reads its size to decide whether to
	 * show the empty-list text.
	 */
	ArrayList<Users_info_list> entries;
	String groups_final_string = "";
	ImageView profile_pic;
	TextView name, position, location, oneline;
	Button moreinfo, connections, groups;
	RelativeLayout groups_pull_text, more_info_one;
	TextView mobile_contact, address_contact, email_contact;
	Profile_dbhelper profiledbhelper;
	JSONObject jsonobj;
	ProgressDialog progress;
	LinearLayout skills_list_linearlayout_edit,
			seeking_list_linearlayout_edit, providing_list_linearlayout_edit,
			skills_list_linearlayout, seeking_list_linearlayout,
			providing_list_linearlayout;
	/**
	 * Profile values copied out of the last JSON passed to updateprofile; skills, seeking and
	 * providing are comma-separated strings that are split there.
	 */
	String email, skills = "", seeking = "", latitude = "",
			longitude = "", groups_string = "", providing = "";

	/**
	 * Labels for the seeking flags, taken from R.array.seeking_array; flag i in the profile's
	 * seeking string maps to entry i of this list.
	 */
	ArrayList<String> seeking_array_list = new ArrayList<String>();
	/**
	 * Labels for the providing flags, taken from R.array.willing_array and indexed the same way as
	 * seeking_array_list.
	 */
	ArrayList<String> providing_array_list = new ArrayList<String>();
	ViewFlipper flipper;
	/**
	 * Selected tab, 1 to 3, equal to the flipper's displayed child plus one; the tab buttons set
	 * it, and the swipe listener uses it to pick which button to highlight next.
	 */
	int button = 1;
	LayoutInflater inflater;
	GestureDetector detector;
	/**
	 * Connection state to show after a connect or accept request completes; updateprofile sets it
	 * and updaterequestbuttons reads it.
	 */
	String type_status = "";
	public String sessionid = "";

	LinearLayout groups_linear_layout;
	ImageView img_connect, edit_name;
	TextView connect_status;
	ImageView edit_seek, edit_provide, edit_skills, edit_contact;

	ProgressBar progressbar_profilepic;
	LoggedIn_MainActivity parent;
	ArrayList<String> univ_names = new ArrayList<String>();
	String pic_url;
	String[] univ_array;
	/**
	 * Latest profile JSON, either the cached copy from the local store or the last one passed to
	 * updateprofile; the chat button in updaterequestbuttons reads qb_id from it.
	 */
	JSONObject profile_json = new JSONObject();
	ScrollView webview_for_groups;

	public FragmentOthersProfile() {
	}

	/**
	 * Keeps the host activity given by the caller; when the no-argument constructor is used,
	 * onCreateView falls back to getActivity().
	 */
	public FragmentOthersProfile(LoggedIn_MainActivity context) {
		parent = context;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_myprofile,
				container, false);
		this.inflater = inflater;
		// Covers the no-argument constructor, for example when the system recreates the fragment;
		// every later use of parent depends on this being set.
		if (parent == null)
			parent = (LoggedIn_MainActivity) getActivity();
		main_parent_view = rootView;
		// The session id is appended to every backend URL built in this class as s_id.
		MyApplication session = (MyApplication) parent.getApplication();
		sessionid = session.getSessionid();
		univ_array = parent.getResources().getStringArray(R.array.univ_names);
		profiledbhelper = new Profile_dbhelper(parent.getApplicationContext(),
				(MyApplication) parent.getApplication());

		for (int i = 0; i < univ_array.length; i++) {
			univ_names.add(univ_array[i]);
		}

		// Detaches any click handler from the host activity's info button while this profile is
		// shown.
		parent.info_button.setOnClickListener(null);
		img_connect = (ImageView) rootView
				.findViewById(R.id.accept_button_requests_profile);
		connect_status = (TextView) rootView
				.findViewById(R.id.status_of_connection_profile);
		edit_seek = (ImageView) rootView.findViewById(R.id.add_seeking_image);
		edit_provide = (ImageView) rootView
				.findViewById(R.id.add_providing_image);
		edit_skills = (ImageView) rootView.findViewById(R.id.add_skills_image);
		edit_contact = (ImageView) rootView
				.findViewById(R.id.edit_contact_image_profile);
		edit_name = (ImageView) rootView.findViewById(R.id.pencil_icon);
		// The pencil and add icons are hidden because this screen shows someone else's profile,
		// which the viewer cannot edit here.
		edit_name.setVisibility(View.INVISIBLE);
		edit_seek.setVisibility(View.INVISIBLE);
		edit_provide.setVisibility(View.INVISIBLE);
		edit_skills.setVisibility(View.INVISIBLE);
		edit_contact.setVisibility(View.INVISIBLE);

		progressbar_profilepic = (ProgressBar) rootView
				.findViewById(R.id.progressbar_profilepic);
		webview_for_groups = (ScrollView) rootView
				.findViewById(R.id.webview_profile_scroll);
		list_connections = (GridView) rootView
				.findViewById(R.id.connections_main_feed_list);
		text_connections = (TextView) rootView
				.findViewById(R.id.textView_connections);
		progress_connections = (ProgressBar) rootView
				.findViewById(R.id.progress_connections);
		adapter = new Connections_list_adapter(getActivity()
				.getApplicationContext(), inflater,
				(LoggedIn_MainActivity) getActivity());
		list_connections.setAdapter(adapter);

		// getArguments() must be non-null and must contain "email", or the next uses of email
		// fail.
		email = getArguments().getString("email");

		more_info_one = (RelativeLayout) rootView
				.findViewById(R.id.moreinfo_layout);
		skills_list_linearlayout = (LinearLayout) rootView
				.findViewById(R.id.skills_list_linearlayout);
		seeking_list_linearlayout = (LinearLayout) rootView
				.findViewById(R.id.seeking_list_linearlayout);
		providing_list_linearlayout = (LinearLayout) rootView
				.findViewById(R.id.providing_list_linearlayout);

		skills_list_linearlayout_edit = (LinearLayout) rootView
				.findViewById(R.id.skills_list_linearlayout_edit);
		seeking_list_linearlayout_edit = (LinearLayout) rootView
				.findViewById(R.id.seeking_list_linearlayout_edit);
		providing_list_linearlayout_edit = (LinearLayout) rootView
				.findViewById(R.id.providing_list_linearlayout_edit);
		mobile_contact = (TextView) rootView
				.findViewById(R.id.textview_mobile_no_profile);
		email_contact = (TextView) rootView
				.findViewById(R.id.textview_email_full_profile);
		address_contact = (TextView) rootView
				.findViewById(R.id.textview_address_full_profile);
		name = (TextView) rootView.findViewById(R.id.first_page_profile_name);
		position = (TextView) rootView.findViewById(R.id.first_page_position);
		location = (TextView) rootView.findViewById(R.id.first_page_location);
		oneline = (TextView) rootView.findViewById(R.id.profile_purpose);
		oneline.setVisibility(View.INVISIBLE);
		moreinfo = (Button) rootView
				.findViewById(R.id.moreinfo_button_myprofile);
		connections = (Button) rootView
				.findViewById(R.id.connections_button_myprofile);
		groups = (Button) rootView.findViewById(R.id.groups_button_myprofile);
		flipper = (ViewFlipper) rootView
				.findViewById(R.id.viewFlipper1_myprofile);
		groups_linear_layout = (LinearLayout) rootView
				.findViewById(R.id.groups_linearlayout);
		groups_pull_text = (RelativeLayout) rootView
				.findViewById(R.id.groups_pull_text_relative);
		TextView txt = (TextView) groups_pull_text
				.findViewById(R.id.pull_groups_text);
		// Preset to the empty-groups message; updateprofile hides this text once the profile lists
		// at least one group.
		txt.setText("Not Part of Any Groups");
		ImageView iv = (ImageView) groups_pull_text
				.findViewById(R.id.pull_groups_image);
		iv.setVisibility(View.INVISIBLE);

		profile_pic = (ImageView) rootView
				.findViewById(R.id.profile_photo_firstpage);

		String[] skills_names = getResources().getStringArray(
				R.array.skills_array);

		ArrayAdapter<String> skills_adapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_list_item_1, skills_names);

		String[] seeking_array = getResources().getStringArray(
				R.array.seeking_array);

		skills_adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, skills_names);

		for (int i = 0; i < seeking_array.length; i++) {
			seeking_array_list.add(seeking_array[i]);
		}

		String[] providing_array = getResources().getStringArray(
				R.array.willing_array);

		for (int i = 0; i < providing_array.length; i++) {
			providing_array_list.add(providing_array[i]);
		}

		skills_adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, skills_names);
		// Blocking spinner that stays up while the profile loads; closeprogress cancels it.
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading Profile ... ");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.show();

		// cached profile json of the user with this email
		profile_json = profiledbhelper.get_profile(email);

		// Asks the server for the fresh profile, sending both the viewed email and the signed-in
		// user's email with the session id; the task is handed this fragment to report back to.
		new LoadOthersProfile(getActivity().getApplicationContext(), FragmentOthersProfile.this)
				.execute(new String[] { "http://backend.example/"
						+ "retrieve_self_profile?email="
						+ email
						+ "&otheremail="
						+ parent.email
						+ "&s_id=" + sessionid });
		
		// The cached picture file is named after the email with "@" replaced by "_", the same rule
		// saveProfilePic uses when writing, so a saved picture is found here next time.
		File imgFile = new File(Environment.getExternalStorageDirectory() + File.separator+ "neteasy_images"
				+ File.separator +  email.replaceAll("@", "_") + ".jpg");

		if (imgFile.exists()) {

			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile
					.getAbsolutePath());
			profile_pic.setImageBitmap(myBitmap);
			// The cached picture is shown at once, and a fresh download starts only when the file
			// is judged stale.
			Date d = new Date(imgFile.lastModified());
			progressbar_profilepic.setVisibility(View.GONE);
			Date d1 = new Date();
			// Dates are packed as year*10000 + month*100 + day, so on the same month the
			// difference is a day count: a file made on the 10th and read on the 13th gives -3,
			// which is past the limit of 2 and triggers a new download.
			int dateforimage_number = (d.getYear() * 10000 + d.getMonth() * 100 + d
					.getDate());
			int today_date = (d1.getYear() * 10000 + d1.getMonth() * 100 + d1
					.getDate());

			// Across a month boundary the difference jumps by about 100: a file from the 31st read
			// on the 1st of the next month gives -70, so it is downloaded again.
			if ((dateforimage_number - today_date) > 2
					|| (dateforimage_number - today_date) < (-2)) {

				progressbar_profilepic.setVisibility(View.VISIBLE);
				new DownloadImageTask_othersprofile(FragmentOthersProfile.this,
						profile_pic, progressbar_profilepic,email)
						.execute(new String[] {
								"http://backend.example/"
										+ "Retrieve_image?" + "name="
										+ email + "&s_id="
										+ sessionid });

			}

		} else {

			// With no cached file the picture is always fetched; the spinner stays visible until
			// the task hides it.
			new DownloadImageTask_othersprofile(FragmentOthersProfile.this,
					profile_pic, progressbar_profilepic,email)
					.execute(new String[] { "http://backend.example/"
							+ "Retrieve_image?" + "name=" + email + "&s_id="
							+ sessionid });

		}

		// One gesture detector serves the flipper, the "more info" page and the connections grid,
		// so a horizontal fling on any of them changes tabs.
		detector = new GestureDetector(new SwipeGestureDetector());

		flipper.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				// Returning true consumes the touch, so the detector receives the whole
				// down-move-up sequence it needs to recognise a fling.
				return true;
			}
		});

		list_connections.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				// Returning false lets the grid still handle scrolling and item clicks after the
				// detector has looked at the event.
				return false;
			}
		});

		more_info_one.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return true;
			}
		});

		moreinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The selected tab gets the filled background with white text and the other two
				// get the outlined one with black text; each of the three click handlers follows
				// this pattern for its own tab.
				moreinfo.setBackgroundResource(R.drawable.rectangle_signup_noround_corners);
				moreinfo.setTextColor(parent.getResources().getColor(
						R.color.white));

				connections
						.setBackgroundResource(R.drawable.rectangle_login_noround_corners);
				connections.setTextColor(parent.getResources().getColor(
						R.color.black));

				groups
						.setBackgroundResource(R.drawable.rectangle_login_noround_corners);
				groups.setTextColor(parent.getResources().getColor(
						R.color.black));

				flipper.setInAnimation(AnimationUtils.loadAnimation(parent
						.getApplicationContext(), R.anim.fade_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(parent
						.getApplicationContext(), R.anim.fade_out));
				// Child 0 is the "more info" page; button is kept in step so a later swipe starts
				// from the right tab.
				flipper.setDisplayedChild(0);
				button = 1;
			}
		});

		connections.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				moreinfo
						.setBackgroundResource(R.drawable.rectangle_login_noround_corners);
				moreinfo.setTextColor(parent.getResources().getColor(
						R.color.black));

				connections
						.setBackgroundResource(R.drawable.rectangle_signup_noround_corners);
				connections.setTextColor(parent.getResources().getColor(
						R.color.white));

				groups
						.setBackgroundResource(R.drawable.rectangle_login_noround_corners);
				groups.setTextColor(parent.getResources().getColor(
						R.color.black));

				button = 2;
				flipper.setInAnimation(AnimationUtils.loadAnimation(parent
						.getApplicationContext(), R.anim.fade_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(parent
						.getApplicationContext(), R.anim.fade_out));
				// Child 1 is the connections grid.
				flipper.setDisplayedChild(1);

			}
		});

		groups.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				moreinfo
						.setBackgroundResource(R.drawable.rectangle_login_noround_corners);
				moreinfo.setTextColor(parent.getResources().getColor(
						R.color.black));

				connections
						.setBackgroundResource(R.drawable.rectangle_login_noround_corners);
				connections.setTextColor(parent.getResources().getColor(
						R.color.black));

				groups
						.setBackgroundResource(R.drawable.rectangle_signup_noround_corners);
				groups.setTextColor(parent.getResources().getColor(
						R.color.white));

				button = 3;
				flipper.setInAnimation(AnimationUtils.loadAnimation(parent
						.getApplicationContext(), R.anim.fade_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(parent
						.getApplicationContext(), R.anim.fade_out));
				// Child 2 is the groups list.
				flipper.setDisplayedChild(2);

			}
		});

		entries = new ArrayList<Users_info_list>();
		// The spinner is hidden again by check_list_connections when the loaded list turns out
		// empty.
		progress_connections.setVisibility(View.VISIBLE);

		// Loads the viewed user's connections into the grid adapter; the task is handed this
		// fragment so it can call back when it finishes.
		LoadOtherUsers_connections loaddata = new LoadOtherUsers_connections(
				adapter, getActivity().getApplicationContext(),
				FragmentOthersProfile.this);
		loaddata.execute(new String[] { "http://backend.example/"
				+ "user_connections?email=" + email + "&s_id=" + sessionid });

		return rootView;
	}

	public void onResume() {
		super.onResume();
		// Sets the host activity's title each time the fragment returns to the foreground.
		parent.settitle_own("Profile");
	}

	/**
	 * Fills the screen from a profile JSON; type tells where the JSON came from, and any value
	 * containing "fromdb" is not written back to the local store. A null jd only shows a toast.
	 */
	public void updateprofile(final JSONObject jd, String type) {

		if (jd == null) {
			Toast.makeText(
					parent.getApplicationContext(),
					"Unable to retrieve Profile Info.Sorry for Inconvinience. Please check your Internet connectivity.",
					Toast.LENGTH_LONG).show();
		} else {
			// Stored before any field is read, so the chat button still finds qb_id in
			// profile_json even if a later getString throws.
			profile_json = jd;

			try {
				// Updates the cached row when one exists for this email and inserts one otherwise;
				// every listed key must be present, because getString throws JSONException on a
				// missing key.
				if ((profiledbhelper != null) && (!type.contains("fromdb"))) {
					if (profiledbhelper.get_profile(email) != null) {

						profiledbhelper.update_profile(email, jd
								.getString("name"), jd.getString("skills"), jd
								.getString("seeking"), jd
								.getString("providing"), jd
								.getString("position"), jd
								.getString("location"), jd.getString("oneline"),
								jd.getString("latitude"), jd
										.getString("longitude"), jd
										.getString("groups"), jd
										.getString("mobile"), jd
										.getString("address"), "self",
										jd.getString("qb_id"));

					} else {

						profiledbhelper.insert_profile(email, jd
								.getString("name"), jd.getString("skills"), jd
								.getString("seeking"), jd
								.getString("providing"), jd
								.getString("position"), jd
								.getString("location"), jd.getString("oneline"),
								jd.getString("latitude"), jd
										.getString("longitude"), jd
										.getString("groups"), jd
										.getString("mobile"), jd
										.getString("address"), "self",
										jd.getString("qb_id"));

					}
				}

				// A missing key anywhere below jumps to the catch at the end, leaving the
				// remaining views untouched; for example, a profile without "status" shows its
				// name but never sets up the connect button.
				name.setText(jd.getString("name"));
				String status = jd.getString("status");
				// Position, location and one-line text are replaced only when non-empty, so an
				// empty value keeps whatever the layout already shows.
				if (jd.getString("position").compareTo("") != 0) {
					position.setText(jd.getString("position"));
				}
				if (jd.getString("location").compareTo("") != 0) {
					location.setText(jd.getString("location"));
				}
				if (jd.getString("oneline").compareTo("") != 0) {
					oneline.setText(jd.getString("oneline"));
				}
				mobile_contact.setText(jd.getString("mobile"));
				address_contact.setText(jd.getString("address"));
				email_contact.setText(email);
				skills = jd.getString("skills");
				seeking = jd.getString("seeking");
				providing = jd.getString("providing");
				latitude = jd.getString("latitude");
				longitude = jd.getString("longitude");
				groups_string = jd.getString("groups");

				// The status string is tested with contains, in this order: "connected" first,
				// then "recieved", then "sent", and any other value is treated as not connected.
				if (status.contains("connected")) {

					connect_status.setText("connected");
					// When already connected, the button opens Chat_Activity, passing this user's
					// email, name and qb_id along with the signed-in user's email and the
					// QB_Username, QB_Password and QB_Userid fields from the host activity.
					img_connect.setImageResource(R.drawable.ic_messages);
					img_connect.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent myintent = new Intent(parent,
									Chat_Activity.class);
							myintent.putExtra("email", email);
							myintent.putExtra("name", name.getText().toString());
							myintent.putExtra("special", "");
							myintent.putExtra("selfemail", parent.email);
							try {
								myintent.putExtra("qb_id", jd
										.getString("qb_id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							myintent
									.putExtra("my_name", parent.QB_Username);
							myintent
									.putExtra("my_pass", parent.QB_Password);
							myintent
									.putExtra("my_id", parent.QB_Userid);
							parent.startActivity(myintent);

						}
					});

				} else if (status.contains("recieved")) {
					connect_status.setText("accept");
					// After the accept request succeeds, updaterequestbuttons reads this value and
					// switches the button to chat.
					type_status = "connected";

					img_connect.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							img_connect.setImageResource(R.drawable.ic_connections);
							// Sends the accept to the server, and a second request increases the
							// connection count; the first task is handed the button, the status
							// text and this fragment for the follow-up update.
							new Send_accept_request_profile(img_connect,
									connect_status,
									FragmentOthersProfile.this, parent
											.getApplicationContext())
									.execute(new String[] { "http://backend.example/"
											+ "accept_request?otheremail="
											+ email
											+ "&selfemail="
											+ parent.email
											+ "&privacy=0" + "&s_id=" + sessionid });

							new Send_number_profile(parent
									.getApplicationContext())
									.execute(new String[] { "http://backend.example/"
											+ "Increase_new_connection_number?otheremail="
											+ email + "&email=" + parent.email
											+ "&s_id=" + sessionid });

						}
					});

				} else if (status.contains("sent")) {

					// An outgoing request is already pending, so the button is hidden and only the
					// status text is shown.
					img_connect.setVisibility(View.INVISIBLE);
					connect_status.setText("request sent");

				} else {
					connect_status.setText("connect");
					// After the connect request succeeds, updaterequestbuttons hides the button
					// and shows "request sent".
					type_status = "sent";

					img_connect.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							img_connect.setImageResource(R.drawable.ic_connections);
							new Send_accept_request_profile(img_connect,
									connect_status,
									FragmentOthersProfile.this, parent
											.getApplicationContext())
									.execute(new String[] { "http://backend.example/"
											+ "connect_request?otheremail="
											+ email + "&selfemail="
											+ parent.email + "&s_id=" + sessionid });

						}
					});

				}
				// Here starts the interest part
				skills_list_linearlayout.removeAllViews();
				// The lists are cleared before they are rebuilt, so calling updateprofile twice
				// (cached copy, then server copy) does not duplicate rows.
				seeking_list_linearlayout.removeAllViews();
				providing_list_linearlayout.removeAllViews();
				groups_linear_layout.removeAllViews();

				if (skills.compareTo("") == 0) {

					View interest_child = inflater.inflate(
							R.layout.interests_profile_layout, null, false);

					TextView text = (TextView) interest_child
							.findViewById(R.id.textView_interests_layout);

					text.setText("Please Provide Your Skills");

					skills_list_linearlayout.addView(interest_child);

				} else {

					// Skills are names separated by commas, with underscores shown as spaces;
					// empty entries are skipped, so "web_design,,java" gives the rows "web design"
					// and "java".
					String[] skill = skills.split(",");

					for (int i = 0; i < skill.length; i++) {

						if (skill[i].compareTo("") != 0) {

							View skill_child = inflater.inflate(
									R.layout.skills_layout_profile, null, false);

							TextView text = (TextView) skill_child
									.findViewById(R.id.textView_skills_layout);

							text.setText(skill[i].replaceAll("_", " "));

							skills_list_linearlayout.addView(skill_child);
						}

					}
				}

				if (seeking.compareTo("") == 0) {

					View interest_child = inflater.inflate(
							R.layout.interests_profile_layout, null, false);

					TextView text = (TextView) interest_child
							.findViewById(R.id.textView_interests_layout);

					text.setText("Please Provide your seeking");

					seeking_list_linearlayout.addView(interest_child);

				} else {

					// Seeking is a list of flags by position: "0,1,1" shows labels 1 and 2 of
					// seeking_array_list. A flag list longer than that label list makes get(i)
					// throw.
					String[] seek = seeking.split(",");

					for (int i = 0; i < seek.length; i++) {

						// A flag counts as set when it contains "1", so "1" and "10" both select
						// their label.
						if (seek[i].contains("1")) {

							View interest_child = inflater.inflate(
									R.layout.interests_profile_layout, null,
									false);

							TextView text = (TextView) interest_child
									.findViewById(R.id.textView_interests_layout);

							text.setText(seeking_array_list.get(i));

							seeking_list_linearlayout.addView(interest_child);

						}

					}
				}

				if (providing.compareTo("") == 0) {

					View interest_child = inflater.inflate(
							R.layout.interests_profile_layout, null, false);

					TextView text = (TextView) interest_child
							.findViewById(R.id.textView_interests_layout);

					text.setText("Please Provide your providing");

					providing_list_linearlayout.addView(interest_child);

				} else {

					// Providing uses the same flag-by-position rule, with labels from
					// providing_array_list.
					String[] provide = providing.split(",");

					for (int i = 0; i < provide.length; i++) {

						if (provide[i].contains("1")) {

							View interest_child = inflater.inflate(
									R.layout.interests_profile_layout, null,
									false);

							TextView text = (TextView) interest_child
									.findViewById(R.id.textView_interests_layout);

							text.setText(providing_array_list.get(i));

							providing_list_linearlayout.addView(interest_child);

						}
					}

				}

				if (groups_string.compareTo("") == 0) {
					// With no groups, the groups list is hidden and the preset empty-groups
					// message stays visible.
					groups_linear_layout.setVisibility(View.GONE);
				} else {

					groups_pull_text.setVisibility(View.GONE);
					// Final so the click handlers can read the group name at their own index after
					// the loop has finished.
					final String[] group = groups_string.split(",");
					for (int i = 0; i < group.length; i++) {
						final int index = i;
						View interest_child = inflater.inflate(
								R.layout.home_row_cell_layout, null, false);

						ImageView im = (ImageView) interest_child
								.findViewById(R.id.imageView_home);

						TextView tv = (TextView) interest_child
								.findViewById(R.id.textview_name_home);
						TextView number = (TextView) interest_child
								.findViewById(R.id.textview_number_home);
						number.setVisibility(View.INVISIBLE);
						tv.setText(group[i]);
						File imageDir = new File(Environment.getExternalStorageDirectory() + File.separator+ "neteasy_images");
						File imgFile = new File(Environment.getExternalStorageDirectory() + File.separator+ "neteasy_images"
								+ File.separator +  group[i].toLowerCase().replaceAll("\\s+", "") + ".jpg");
						// The canonical path check stops a group name such as "../x", which would
						// resolve outside neteasy_images, from being read or downloaded under that
						// name.
						boolean inImageDir = isInsideFolder(imageDir, imgFile);

						if (inImageDir && imgFile.exists()) {

							Bitmap myBitmap = BitmapFactory
									.decodeFile(imgFile.getAbsolutePath());
							im.setImageBitmap(myBitmap);
							Date d = new Date(imgFile.lastModified());

							Date d1 = new Date();
							int dateforimage_number = (d.getYear() * 10000 + d.getMonth() * 100 + d
									.getDate());
							int today_date = (d1.getYear() * 10000 + d1.getMonth() * 100 + d1
									.getDate());

							// Group images use the same packed-date test as the profile picture,
							// but with a window of 4 instead of 2.
							if ((dateforimage_number - today_date) > 4
									|| (dateforimage_number - today_date) < (-4)) {

								// A null progress bar is passed because group rows have no
								// spinner; the name given is the same file name stem that is read
								// above.
								new DownloadImageTask_othersprofile(
										FragmentOthersProfile.this, im,
										null, group[i].toLowerCase().replaceAll("\\s+", ""))
										.execute(new String[] { "http://backend.example/"
												+ "Retrieve_image?"
												+ "name="
												+ group[i].toLowerCase().replaceAll("\\s+", "")
												+ "&s_id="
												+ sessionid });

							}

						} else if (inImageDir) {

							new DownloadImageTask_othersprofile(
									FragmentOthersProfile.this, im,
									null, group[i].toLowerCase().replaceAll("\\s+", ""))
									.execute(new String[] { "http://backend.example/"
											+ "Retrieve_image?"
											+ "name="
											+ group[i].toLowerCase().replaceAll("\\s+", "")
											+ "&s_id=" + sessionid });

						}

						groups_linear_layout.addView(interest_child);
						View divider_child = inflater.inflate(
								R.layout.list_divider, null, false);
						// A divider view follows each group row.
						groups_linear_layout.addView(divider_child);

						interest_child.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Bundle b = new Bundle();
								b.putString("email", parent.email);
								b.putString("name", group[index]);
								// Opens the group's details above the current screen and puts it
								// on the back stack, so Back returns to this profile.
								Fragment fragment = new Group_details_fragment(
										parent);

								fragment.setArguments(b);
								FragmentManager fragmentManager = getActivity()
										.getFragmentManager();
								fragmentManager.beginTransaction()
										.add(R.id.frame_container, fragment)
										.addToBackStack(null).commit();

								// Also pushes the group name and a navigation position of 0 onto
								// the host activity's title and navigation lists, alongside the
								// new back stack entry.
								parent.action_bar_title
										.setText(group[index]);
								parent.action_bar_titles
										.add(group[index]);
								parent.nav_position.add(0);

							}
						});
					}
				}

			} catch (JSONException e) {
				// Any missing key leaves the screen partly filled; the problem is only printed.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Turns horizontal flings into tab changes, moving the flipper and the highlighted button
	 * together.
	 */
	class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener implements
			GestureDetector.OnGestureListener {

		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			try {

				// A fling to the left counts only when it travels more than 120 pixels with a
				// horizontal speed above 200 pixels per second.
				if (e1.getX() - e2.getX() > 120
						&& Math.abs(velocityX) > 200) {

					flipper.setInAnimation(AnimationUtils.loadAnimation(
							parent.getApplicationContext(),
							R.anim.fade_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(
							parent.getApplicationContext(),
							R.anim.fade_out));

					// showNext wraps from the last child back to the first, so button cycles 1, 2,
					// 3 and back to 1 to match.
					flipper.showNext();

					// Only the button backgrounds are switched here; text colours keep whatever
					// the last tab click set.
					if (button == 1) {

						moreinfo.setBackgroundResource(R.drawable.rectangle_login_noround_corners);
						connections
								.setBackgroundResource(R.drawable.rectangle_signup_noround_corners);
						groups.setBackgroundResource(R.drawable.rectangle_login_noround_corners);

						button = 2;
					} else if (button == 2) {
						moreinfo.setBackgroundResource(R.drawable.rectangle_login_noround_corners);
						connections
								.setBackgroundResource(R.drawable.rectangle_login_noround_corners);
						groups.setBackgroundResource(R.drawable.rectangle_signup_noround_corners);

						button = 3;
					} else {
						moreinfo.setBackgroundResource(R.drawable.rectangle_signup_noround_corners);
						connections
								.setBackgroundResource(R.drawable.rectangle_login_noround_corners);
						groups.setBackgroundResource(R.drawable.rectangle_login_noround_corners);

						button = 1;
					}

					return true;

				}

				else if (e2.getX() - e1.getX() > 120
						&& Math.abs(velocityX) > 200) {

					flipper.setInAnimation(AnimationUtils.loadAnimation(
							parent.getApplicationContext(),
							R.anim.fade_in));
					flipper.setOutAnimation(AnimationUtils.loadAnimation(
							parent.getApplicationContext(),
							R.anim.fade_out));

					// showPrevious wraps the other way, so button goes 1 to 3, 2 to 1 and 3 to 2.
					flipper.showPrevious();

					if (button == 1) {

						moreinfo.setBackgroundResource(R.drawable.rectangle_login_noround_corners);
						connections
								.setBackgroundResource(R.drawable.rectangle_login_noround_corners);
						groups.setBackgroundResource(R.drawable.rectangle_signup_noround_corners);

						button = 3;

					} else if (button == 2) {

						moreinfo.setBackgroundResource(R.drawable.rectangle_signup_noround_corners);
						connections
								.setBackgroundResource(R.drawable.rectangle_login_noround_corners);
						groups.setBackgroundResource(R.drawable.rectangle_login_noround_corners);

						button = 1;

					} else {

						moreinfo.setBackgroundResource(R.drawable.rectangle_login_noround_corners);
						connections
								.setBackgroundResource(R.drawable.rectangle_signup_noround_corners);
						groups.setBackgroundResource(R.drawable.rectangle_login_noround_corners);

						button = 2;
					}

					return true;
				}

			}

			catch (Exception e) {
				// Any exception while handling the fling is printed, and the fling is reported as
				// not handled.
				e.printStackTrace();
			}
			// Flings that are too short or too slow fall through to here, leaving the tab
			// unchanged.
			return false;
		}

		public boolean onDown(MotionEvent e) {
			return false;
		}

		public void onShowPress(MotionEvent e) {

		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		public void onLongPress(MotionEvent e) {

		}

	}

	public void closeprogress() {
		// Dismisses the loading dialog that onCreateView showed.
		progress.cancel();
	}

	public void check_list_connections() {
		// Acts only on an empty list: it hides the grid and spinner and shows the empty-list text.
		// A non-empty list leaves the views as they are.
		if (entries.size() == 0) {

			list_connections.setVisibility(View.GONE);
			text_connections.setVisibility(View.VISIBLE);
			progress_connections.setVisibility(View.GONE);
		}
	}

	public void onDetach() {
		super.onDetach();
		// Releases the local profile store opened in onCreateView.
		profiledbhelper.close();
	}

	public void show_net_toast() {

		Toast
				.makeText(
						parent.getApplicationContext(),
						"Unable to reach Servers.  Please check your Net Connectivity and try again.",
						Toast.LENGTH_LONG).show();

	}

	/**
	 * Updates the fields img_connect and connect_status according to type_status, which
	 * updateprofile set to the state expected after the request.
	 */
	public void updaterequestbuttons(ImageView connect,
			TextView status_of_connection) {

		// "sent" follows a connect request: the button is hidden because the request is now
		// pending.
		if (type_status.contains("sent")) {

			img_connect.setVisibility(View.INVISIBLE);
			connect_status.setText("request sent");

		} else if (type_status.contains("connected")) {
			// "connected" follows an accepted request: the button becomes the chat shortcut,
			// reading qb_id from profile_json.
			connect_status.setText("connected");
			img_connect.setImageResource(R.drawable.ic_messages);
			img_connect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent myintent = new Intent(parent, Chat_Activity.class);
					myintent.putExtra("email", email);
					myintent.putExtra("name", name.getText().toString());
					myintent.putExtra("special", "");
					myintent.putExtra("selfemail", parent.email);
					try {
						myintent.putExtra("qb_id", profile_json.getString("qb_id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					myintent
							.putExtra("my_name", parent.QB_Username);
					myintent
							.putExtra("my_pass", parent.QB_Password);
					myintent
							.putExtra("my_id", parent.QB_Userid);
					parent.startActivity(myintent);

				}
			});

		}

	}

		/**
		 * Stores a downloaded picture so onCreateView can show it next time. The file name comes
		 * from userEmail (a user's email, or a group's name), matching the names read back.
		 */
		public void saveProfilePic(Bitmap result, String userEmail) {

				// All cached pictures for this screen live in one folder under external storage.
				File direct = new File(Environment.getExternalStorageDirectory() + File.separator+ "neteasy_images");

				// Creates the folder if it does not exist yet; when it already exists this does
				// nothing.
				direct.mkdirs();

				File mediaFile = new File(Environment.getExternalStorageDirectory() + File.separator+ "neteasy_images"
						+ File.separator +  userEmail.replaceAll("@", "_") + ".jpg");

				// The file must resolve inside the folder; otherwise nothing is written.
				if (!isInsideFolder(direct, mediaFile)) {
					return;
				}

				/**
				 * Save the image
				 * */

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Scaled to 100 by 100 pixels before it is compressed as a JPEG at quality 100, so
				// the cached file stays small whatever size was downloaded.
				Bitmap bt = Bitmap.createScaledBitmap(result, 100, 100, true);
				bt.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

				// Creating the file first is not strictly needed, since FileOutputStream also
				// creates it; a failure here is only printed.
				if (!mediaFile.exists()) {

					try {
						mediaFile.createNewFile();

					} catch (IOException e) {
						e.printStackTrace();
					}

				}

				FileOutputStream fos = null;
				try {
					// If the stream cannot be opened, the method returns without writing anything.
					fos = new FileOutputStream(mediaFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				}
				try {
					// Writes the JPEG bytes, replacing any older file of the same name, which
					// resets its modified date for the staleness checks.
					fos.write(bytes.toByteArray());
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first; the appended
	 * separator stops a sibling such as neteasy_images2 from passing as inside neteasy_images. Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}


}
