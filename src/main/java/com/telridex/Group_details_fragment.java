/*
 * Shows the members of one group as rows split between a connected list and a not-yet-connected
 * list, fetched from the server when the view is created and filtered on the device by skill text
 * and, optionally, by distance. onCreateView wires the skill box, distance toggle and seek bar,
 * shows a progress dialog and starts LoadUsers_group with this fragment. The three rebuild methods
 * all read the shared list and list_images fields, and spinner_selection decides which filtered
 * rebuild the listeners run. Each row's button sends a connect or accept request or opens a chat,
 * and updaterequestbuttons writes a sent request back into list so later rebuilds keep that state.
 * saveProfilePic stores a small JPEG copy of a picture on external storage.
 */
package com.telridex;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.telridex.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class Group_details_fragment extends Fragment{

	/**
	 * Shown while the member list loads; closeprogress and show_net_toast are the methods here
	 * that cancel it.
	 */
	ProgressDialog progress;
	/**
	 * Receives rows whose type contains "connected"; every rebuild clears both layouts before
	 * adding rows.
	 */
	LinearLayout main_layout_connected;
	/**
	 * Receives rows whose type contains "not_connection_vault".
	 */
	LinearLayout main_layout_not_connected;
	String name = "", email = "";
	/**
	 * One JSON record per member, read by key; a row's index here is the position its listeners
	 * and the preview dialog use.
	 */
	ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * Bitmaps matched to list by index; a row shows a picture only when this list is long enough
	 * to reach its index.
	 */
	ArrayList<Bitmap> list_images = new ArrayList<Bitmap>();
	/**
	 * Radius in miles for the distance filter; it is kept while the filter is off, so switching
	 * the filter back on restores the last radius.
	 */
	int dist = 1;
	/**
	 * Case-insensitive substring that each record's skills must contain; the empty default lets
	 * every record through.
	 */
	String skill = "";
	/**
	 * 0 means the distance filter is off and 1 means it is on; listeners pick
	 * update_views_no_location or update_views_location from this value.
	 */
	int spinner_selection =0;
	/**
	 * Own position, compared with each record's coordinates in update_views_location.
	 */
	Double latitude = 0.0, longitude = 0.0;
	// degrees of latitude per mile
	Double mile_in_lati = 0.01449275362;
	/**
	 * Hosting activity; supplies own coordinates, email, title bar, navigation stacks and chat
	 * credentials.
	 */
	LoggedIn_MainActivity parent;
	/**
	 * Appended as s_id to every request this fragment builds.
	 */
	public String sessionid = "";
	
	/**
	 * Kept from onCreateView because the rebuild methods and later click handlers inflate rows and
	 * dialogs after that call returns.
	 */
	LayoutInflater inflater;
	
	/**
	 * Used when the system recreates the fragment; parent then stays null until onCreateView takes
	 * it from getActivity.
	 */
	public Group_details_fragment(){
	}
	
	/**
	 * Coordinates are copied once here, so later changes to the activity's position are not seen
	 * by the distance filter.
	 */
	public Group_details_fragment(LoggedIn_MainActivity activity){
		parent = activity;
		latitude = Double.valueOf(parent.lati);
		longitude = Double.valueOf(parent.longi);
	}
	
	SeekBar seek;
	TextView distance;
	EditText skill_edittext;
	ToggleButton distance_selected;
	RelativeLayout tutorial_layout;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		this.inflater = inflater;
		// Covers the no-argument constructor, where parent and the coordinates were never set.
		if(parent == null){
			parent = (LoggedIn_MainActivity) getActivity();
			latitude = Double.valueOf(parent.lati);
			longitude = Double.valueOf(parent.longi);
		}
		
		// Requires an arguments bundle holding "email" and "name"; without one, getArguments
		// returns null and this call throws.
		email = this.getArguments().getString("email");
		name = this.getArguments().getString("name");
		parent.settitle_own(name);
		View rootView = inflater.inflate(R.layout.group_details_fragment_layout, container, false);
		main_layout_not_connected = (LinearLayout) rootView.findViewById(R.id.group_details_linear_layout);
		main_layout_connected = (LinearLayout) rootView.findViewById(R.id.group_connected_details_linear_layout);
		progress = new ProgressDialog(getActivity());
		distance_selected = (ToggleButton) rootView.findViewById(R.id.distance_selected_image);
	    tutorial_layout = (RelativeLayout) rootView.findViewById(R.id.tutorial_layout_groups);
	    MyApplication appli  = (MyApplication) parent.getApplication();
		sessionid = appli.getSessionid();
	    // The flag is cleared before the overlay is shown, so it appears on its own only once; the
	    // info button shows it again and a tap on it hides it.
	    if(appli.isTutorial_groups()){
	    	appli.setTutorial_groups(false);
	    	tutorial_layout.setVisibility(LinearLayout.VISIBLE);
	    }
	    parent.info_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tutorial_layout.setVisibility(LinearLayout.VISIBLE);
			}
		});
	    tutorial_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tutorial_layout.setVisibility(LinearLayout.GONE);
			}
		});
		progress.setMessage("Loading ... ");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.show();
		
		
		seek = (SeekBar) rootView.findViewById(R.id.search_dialog_seekbar);
		distance = (TextView) rootView.findViewById(R.id.textview_distance_search);
		skill_edittext = (EditText) rootView.findViewById(R.id.edit_text_skill_search);
		skill_edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit rebuilds all rows under the current distance mode.
				skill = skill_edittext.getText().toString();
				
				if(spinner_selection==1)
					update_views_location();
				else
					update_views_no_location();
			}
		});
		distance_selected.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// spinner_selection is set to 1 before seek.setProgress(dist), so the progress
				// callback writes the same dist back and refreshes the label rather than changing
				// the radius.
				if(spinner_selection==0){
					distance_selected.setChecked(true);
					distance_selected.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					
					
					distance_selected.setPadding(0, 0, 5, 0);
					spinner_selection = 1;
					distance.setText(dist + " miles");
					seek.setProgress(dist);
					skill = skill_edittext.getText().toString();
					update_views_location();
				}else{
					distance_selected.setChecked(false);
					distance_selected.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					
					distance_selected.setPadding(5, 0, 0, 0);
					
					// Set to 0 before seek.setProgress(0), so onProgressChanged ignores the reset
					// and dist keeps its value; a radius of 7 miles is therefore shown again when
					// the filter is switched back on.
					spinner_selection = 0;
					distance.setText("not considering");
					seek.setProgress(0);
					update_views_no_location();
				}
			}
		});
		seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Rows are refiltered only when the drag ends, not on every step of the bar.
				if(spinner_selection == 1)
					update_views_location();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// While the filter is off, moving the bar changes neither dist nor the label.
				if(spinner_selection == 1){
					dist = progress;
					distance.setText(progress + " miles");
				}
			}
		});
		
		MyApplication app = (MyApplication) parent.getApplication();
		URI uri = null;
		try {
			// The name is URL-encoded, while email, the selection and the session id are appended
			// as they are; if the URI constructor throws, the exception is swallowed and uri stays
			// null.
			uri = new URI("http://api.example/Get_group_details?email=" + email + "&name=" + URLEncoder.encode(name, "UTF-8") +"&selection=" + app.getCurrent_seeking_selection()
							+ "&s_id=" + sessionid);
		} catch (Exception e) {

		}

		// LoadUsers_group receives the application context and this fragment, and the request URI
		// as ASCII.
		new LoadUsers_group(parent.getApplicationContext(),Group_details_fragment.this).execute(uri.toASCIIString());
		
		return rootView;
	}
	
	public void closeprogress(){
		progress.cancel();
	}

	/**
	 * Rebuilds both layouts from list, keeping only records whose skills contain the skill text
	 * regardless of case; the distance filter is not applied.
	 */
	public void update_views_no_location(){
		main_layout_connected.removeAllViews();
		main_layout_not_connected.removeAllViews();
		
		for (int i = 0; i < list.size(); i++) {
			final int position = i;
			JSONObject v = list.get(i);

			
			View item = inflater.inflate(R.layout.groups_list_row, null);
			TextView tv_name = (TextView) item.findViewById(R.id.requests_listTitle_groups);
			TextView tv_skills = (TextView) item.findViewById(R.id.requests_description_groups);
			TextView email = (TextView) item.findViewById(R.id.email_groups);
			
			final ImageView connect_circle = (ImageView) item.findViewById(R.id.green_accept_image_groups);
			
			final ImageView pic = (ImageView) item.findViewById(R.id.requests_listImage_groups);
			
			// Guards the index so rows built before list_images has caught up are shown without a
			// picture.
			if(list_images.size()>i)
				pic.setImageBitmap(list_images.get(i));
			
			final ImageView connect = (ImageView) item.findViewById(R.id.accept_button_requests_groups);
			
			final TextView status_of_connection = (TextView) item.findViewById(R.id.status_of_connection_groups);
			status_of_connection.setText("");
			
			String name = "", skills = "", type = "", type2 ="", email_string = "", qbid="", oneline="";
			
			// Keys are read in order and any failure is swallowed, so a missing key leaves that
			// field and every later one empty; for example a missing "type2" also leaves qb_id and
			// oneline as "".
			try {
				name = v.getString("name");
				email_string = v.getString("email");
				skills = v.getString("skills");
				type = v.getString("type");
				type2 = v.getString("type2");
				qbid= v.getString("qb_id");
				oneline = v.getString("oneline");
			} catch (Exception e) {

			}
			
			// Every string contains "", so an empty skill box keeps all records.
			if(!skills.toLowerCase().contains(skill.toLowerCase()))
				continue;
			

			
			email.setText(email_string);
			
			final String email_of_user = email_string;
			final String name_of_user = name;
			final String qb_id = qbid;
			
			// type and type2 pick the row state: a received request offers accept, a sent request
			// hides both buttons and shows "request sent", and any other unconnected record offers
			// connect.
			if(type.contains("not_connection_vault")){
				if(type2.contains("request_recieved")){
					
					status_of_connection.setVisibility(View.INVISIBLE);
					status_of_connection.setText("accept");
					connect.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Both requests start independently; Send_accept_request_groups also
							// gets the row's position and views along with this fragment.
							new Send_accept_request_groups(position, connect_circle, connect, status_of_connection,Group_details_fragment.this,parent.getApplicationContext()).execute("http://api.example/accept_request?otheremail="+ email_of_user
									+ "&selfemail=" + parent.email + "&privacy=" + 0 + "&s_id=" + sessionid);
							
							new Send_number_groups(parent.getApplicationContext()).execute("http://api.example/Increase_new_connection_number?otheremail=" + email_of_user
									+ "&email=" + parent.email + "&s_id=" + sessionid);
						}
					});
					
				}else if(type2.contains("request_sent")){
					connect_circle.setVisibility(View.INVISIBLE);
					connect.setVisibility(View.INVISIBLE);
					
					status_of_connection.setVisibility(View.VISIBLE);
					status_of_connection.setText("request sent");
				}else{
					status_of_connection.setVisibility(View.INVISIBLE);
					status_of_connection.setText("connect");
					
					connect.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new Send_accept_request_groups(position, connect_circle, connect, status_of_connection,Group_details_fragment.this,parent.getApplicationContext()).execute("http://api.example//connect_request?otheremail="
									+ email_of_user + "&selfemail=" + parent.email +"&s_id=" + sessionid);
						}
					});
					
				}
			}else if(type.contains("connected")){
				// Connected rows swap the button to a message icon that opens a chat.
				status_of_connection.setVisibility(View.INVISIBLE);
				status_of_connection.setText("connected");
				connect_circle.setImageResource(R.drawable.round_lime_bordered_circle);
				connect.setImageResource(R.drawable.ic_messages);
				connect.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The chat screen gets the other user's email, name and qb_id together
						// with the own email and the parent's QB username, password and user id.
						Intent myintent = new Intent(parent, Chat_Activity.class);
						myintent.putExtra("email", email_of_user);
						myintent.putExtra("name", name_of_user);
						myintent.putExtra("special", "");
						myintent.putExtra("selfemail", parent.email);
						myintent.putExtra("qb_id",qb_id);
						
						
						myintent.putExtra("my_name", parent.QB_Username);
						myintent.putExtra("my_pass", parent.QB_Password);
						myintent.putExtra("my_id", parent.QB_Userid);
						
						parent.startActivity(myintent);
					}
				});
			}else{
				// Any type matching neither branch is marked "vaulted", and the placement step
				// below adds such rows to neither layout, so they are never shown.
				status_of_connection.setVisibility(View.VISIBLE);
				status_of_connection.setText("vaulted");
				connect_circle.setVisibility(View.INVISIBLE); 
				connect.setVisibility(View.INVISIBLE);
				
			}
			tv_name.setText(name);
			
			// Pads to at least four lines: "java,sql" gives "java\nsql\n" plus two more newlines,
			// and an empty skills string splits to one empty item and gives four newlines; three
			// or more skills keep only the first three.
			String skills_lines = "";
			String[] skills_set = skills.split(",");
			if (skills_set.length < 3) {
				for (int y = 0; y < skills_set.length; y++) {
					skills_lines = skills_lines + skills_set[y] + "\n";
				}

				for (int y = 3 - skills_set.length; y >= 0; y--) {
					skills_lines = skills_lines + "\n";
				}

			} else {
				skills_lines = skills_set[0] + "\n" + skills_set[1] + "\n" + skills_set[2];
			}
			// The row shows the one-line summary; skills_lines is used only in the preview dialog.
			tv_skills.setText(oneline);
			
			final String skills_user = skills_lines, oneline_of_user = oneline;

			// Tapping a row opens a preview dialog with name, summary, skill lines and picture,
			// plus buttons to cancel or open the full profile.
			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					View layout = inflater.inflate(R.layout.profilepreview_dialog, null);

					TextView name = (TextView) layout.findViewById(R.id.profile_preview_name);
					name.setText(name_of_user);

					TextView oneline = (TextView) layout.findViewById(R.id.profile_preview_oneline);
					oneline.setText(oneline_of_user);

					TextView skills = (TextView) layout.findViewById(R.id.profile_preview_skilled);
					skills.setText(skills_user);

					ImageView image = (ImageView) layout.findViewById(R.id.profile_preview_image);
					// Looks up the picture by the record's index in list, relying on list_images
					// following the same order.
					image.setImageBitmap(list_images.get(position));

					Button view_profile = (Button) layout.findViewById(R.id.button_view_profile);
					Button cancel = (Button) layout.findViewById(R.id.button_cancel);

					AlertDialog.Builder builder = new AlertDialog.Builder(parent);
					builder.setView(layout);
					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
					
					cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.cancel();
						}
					});
					
					view_profile.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.cancel();
							
							Bundle bundle = new Bundle();
							bundle.putString("email", email_of_user);
							// The profile fragment is added on top of frame_container with a
							// back-stack entry, so Back returns here; the parent's title and
							// navigation stacks are pushed in step.
							Fragment fragment = new FragmentOthersProfile(parent);
							fragment.setArguments(bundle);
							FragmentManager fragmentManager = getActivity().getFragmentManager();
							fragmentManager.beginTransaction().add(R.id.frame_container, fragment).addToBackStack(null).commit();
							
							parent.action_bar_title.setText("PROFILE");
							parent.action_bar_titles.add("PROFILE");
							parent.nav_position.add(0);
						}
					});
				}
			});
			
			// Each placed row is followed by a divider view in the same layout.
			if(type.contains("not_connection_vault")){
				main_layout_not_connected.addView(item);
				
				View divider = inflater.inflate(R.layout.list_divider_vertical,null);
				main_layout_not_connected.addView(divider);
			}else if(type.contains("connected")){
				main_layout_connected.addView(item);
				
				View divider = inflater.inflate(R.layout.list_divider_vertical,null);
				main_layout_connected.addView(divider);
			}
		}
	}
	
	/**
	 * Same rebuild as update_views_no_location, with an extra square distance test after the skill
	 * match.
	 */
	public void update_views_location(){
		main_layout_connected.removeAllViews();
		main_layout_not_connected.removeAllViews();
		
		for (int i = 0; i < list.size(); i++) {
			final int position = i;
			JSONObject v = list.get(i);

			
			View item = inflater.inflate(R.layout.groups_list_row, null);
			TextView tv_name = (TextView) item.findViewById(R.id.requests_listTitle_groups);
			TextView tv_skills = (TextView) item.findViewById(R.id.requests_description_groups);
			TextView email = (TextView) item.findViewById(R.id.email_groups);
			
			final ImageView connect_circle = (ImageView) item.findViewById(R.id.green_accept_image_groups);
			
			final ImageView pic = (ImageView) item.findViewById(R.id.requests_listImage_groups);
			
			if(list_images.size()>i)
				pic.setImageBitmap(list_images.get(i));
			
			final ImageView connect = (ImageView) item.findViewById(R.id.accept_button_requests_groups);
			
			final TextView status_of_connection = (TextView) item.findViewById(R.id.status_of_connection_groups);
			status_of_connection.setText("");
			
			String name = "", skills = "", type = "", type2 ="", email_string = "", qbid="", oneline = "";
			
			// Coordinates default to 0.0 and stay there if the keys are missing or not numeric.
			Double lati = 0.0, longi =0.0;
			
			// latitude and longitude are read before oneline, so a bad coordinate also leaves
			// oneline empty.
			try {
				name = v.getString("name");
				email_string = v.getString("email");
				skills = v.getString("skills");
				type = v.getString("type");
				type2 = v.getString("type2");
				qbid= v.getString("qb_id");
				lati = Double.valueOf(v.getString("latitude"));
				longi = Double.valueOf(v.getString("longitude"));
				oneline = v.getString("oneline");
				
			} catch (Exception e) {

			}
			
			// Records pass the skill match first, then the square test below: with dist 5 the
			// half-height is 5 × 0.01449275362 ≈ 0.0725 degrees, and the half-width is divided by
			// the cosine of own latitude, so at 60° (cosine 0.5) it widens to about 0.145 degrees
			// of longitude.
			if(!skills.toLowerCase().contains(skill.toLowerCase())){
				continue;
			}
			
			// keep only users inside a square of dist miles around the own position
			if(latitude<=lati+dist*mile_in_lati && latitude>=lati-dist*mile_in_lati && longitude <= longi+dist*mile_in_lati/Math.cos(Math.toRadians(latitude)) && longitude>=longi-dist*mile_in_lati/Math.cos(Math.toRadians(latitude))){
				
			}else
				continue;
			
			// From here on the row is built exactly as in update_views_no_location.
			email.setText(email_string);
			
			final String email_of_user = email_string;
			final String name_of_user = name;
			final String qb_id = qbid;
			
			if(type.contains("not_connection_vault")){
				if(type2.contains("request_recieved")){
					
					status_of_connection.setVisibility(View.INVISIBLE);
					status_of_connection.setText("accept");
					connect.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new Send_accept_request_groups(position, connect_circle, connect, status_of_connection,Group_details_fragment.this,parent.getApplicationContext()).execute("http://api.example/accept_request?otheremail="+ email_of_user
									+ "&selfemail=" + parent.email + "&privacy=" + 0 + "&s_id=" + sessionid);
							
							new Send_number_groups(parent.getApplicationContext()).execute("http://api.example/Increase_new_connection_number?otheremail=" + email_of_user
									+ "&email=" + parent.email + "&s_id=" + sessionid);
						}
					});
					
				}else if(type2.contains("request_sent")){
					connect_circle.setVisibility(View.INVISIBLE);
					connect.setVisibility(View.INVISIBLE);
					
					status_of_connection.setVisibility(View.VISIBLE);
					status_of_connection.setText("request sent");
				}else{
					status_of_connection.setVisibility(View.INVISIBLE);
					status_of_connection.setText("connect");
					
					connect.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new Send_accept_request_groups(position, connect_circle, connect, status_of_connection,Group_details_fragment.this,parent.getApplicationContext()).execute("http://api.example/connect_request?otheremail="
									+ email_of_user + "&selfemail=" + parent.email +"&s_id=" + sessionid);
						}
					});
					
				}
			}else if(type.contains("connected")){
				status_of_connection.setVisibility(View.INVISIBLE);
				status_of_connection.setText("connected");
				connect_circle.setImageResource(R.drawable.round_lime_bordered_circle);
				connect.setImageResource(R.drawable.ic_messages);
				connect.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent myintent = new Intent(parent, Chat_Activity.class);
						myintent.putExtra("email", email_of_user);
						myintent.putExtra("name", name_of_user);
						myintent.putExtra("special", "");
						myintent.putExtra("selfemail", parent.email);
						myintent.putExtra("qb_id",qb_id);
						
						myintent.putExtra("my_name", parent.QB_Username);
						myintent.putExtra("my_pass", parent.QB_Password);
						myintent.putExtra("my_id", parent.QB_Userid);
						
						parent.startActivity(myintent);
					}
				});
			}else{
				status_of_connection.setVisibility(View.VISIBLE);
				status_of_connection.setText("vaulted");
				connect_circle.setVisibility(View.INVISIBLE); 
				connect.setVisibility(View.INVISIBLE);
				
			}
			tv_name.setText(name);
			
			String skills_lines = "";
			String[] skills_set = skills.split(",");
			if (skills_set.length < 3) {
				for (int y = 0; y < skills_set.length; y++) {
					skills_lines = skills_lines + skills_set[y] + "\n";
				}

				for (int y = 3 - skills_set.length; y >= 0; y--) {
					skills_lines = skills_lines + "\n";
				}

			} else {
				skills_lines = skills_set[0] + "\n" + skills_set[1] + "\n" + skills_set[2];
			}
			tv_skills.setText(oneline);
			
			final String skills_user = skills_lines, oneline_of_user = oneline;

			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					View layout = inflater.inflate(R.layout.profilepreview_dialog, null);

					TextView name = (TextView) layout.findViewById(R.id.profile_preview_name);
					name.setText(name_of_user);
					
					TextView oneline = (TextView) layout.findViewById(R.id.profile_preview_oneline);
					oneline.setText(oneline_of_user);

					TextView skills = (TextView) layout.findViewById(R.id.profile_preview_skilled);
					skills.setText(skills_user);

					ImageView image = (ImageView) layout.findViewById(R.id.profile_preview_image);
					image.setImageBitmap(list_images.get(position));

					Button view_profile = (Button) layout.findViewById(R.id.button_view_profile);
					Button cancel = (Button) layout.findViewById(R.id.button_cancel);

					AlertDialog.Builder builder = new AlertDialog.Builder(parent);
					builder.setView(layout);
					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
					
					cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.cancel();
						}
					});
					
					view_profile.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.cancel();
							
							Bundle bundle = new Bundle();
							bundle.putString("email", email_of_user);
							Fragment fragment = new FragmentOthersProfile(parent);
							fragment.setArguments(bundle);
							FragmentManager fragmentManager = getActivity().getFragmentManager();
							fragmentManager.beginTransaction().add(R.id.frame_container, fragment).addToBackStack(null).commit();
							
							parent.action_bar_title.setText("PROFILE");
							parent.action_bar_titles.add("PROFILE");
							parent.nav_position.add(0);
						}
					});
				}
			});
			
			// Rows are placed by type as in the other rebuilds, each followed by a divider.
			if(type.contains("not_connection_vault")){
				main_layout_not_connected.addView(item);
				
				View divider = inflater.inflate(R.layout.list_divider_vertical,null);
				main_layout_not_connected.addView(divider);
			}else if(type.contains("connected")){
				main_layout_connected.addView(item);
				
				View divider = inflater.inflate(R.layout.list_divider_vertical,null);
				main_layout_connected.addView(divider);
			}
		}
	}
	

	
	/**
	 * Rebuilds both layouts from every record in list with no skill or distance filter.
	 */
	public void update_list() {
		main_layout_connected.removeAllViews();
		main_layout_not_connected.removeAllViews();
		
		for (int i = 0; i < list.size(); i++) {
			final int position = i;
			JSONObject v = list.get(i);

			
			View item = inflater.inflate(R.layout.groups_list_row, null);
			TextView tv_name = (TextView) item.findViewById(R.id.requests_listTitle_groups);
			TextView tv_skills = (TextView) item.findViewById(R.id.requests_description_groups);
			TextView email = (TextView) item.findViewById(R.id.email_groups);
			
			final ImageView connect_circle = (ImageView) item.findViewById(R.id.green_accept_image_groups);
			
			final ImageView connect = (ImageView) item.findViewById(R.id.accept_button_requests_groups);
			
			final ImageView pic = (ImageView) item.findViewById(R.id.requests_listImage_groups);
			// Unlike the filtered rebuilds, a null bitmap is also skipped here.
			if(list_images.size()>i){
				if(list_images.get(i)!=null)
					pic.setImageBitmap(list_images.get(i));
			}
			
			
			final TextView status_of_connection = (TextView) item.findViewById(R.id.status_of_connection_groups);
			status_of_connection.setText("");
			
			// oneline defaults to "j" here, so a record without that key shows "j" where the
			// filtered rebuilds show an empty line.
			String name = "", skills = "", type = "", type2 ="", email_string = "", qbid="", oneline="j";
			
			try {
				name = v.getString("name");
				email_string = v.getString("email");
				skills = v.getString("skills");
				type = v.getString("type");
				type2 = v.getString("type2");
				qbid= v.getString("qb_id");
				oneline = v.getString("oneline");
			} catch (Exception e) { 

			}

			email.setText(email_string);
			
			final String email_of_user = email_string;
			final String name_of_user = name;
			final String qb_id = qbid;
			
			if(type.contains("not_connection_vault")){
				if(type2.contains("request_recieved")){
					
					status_of_connection.setVisibility(View.INVISIBLE);
					status_of_connection.setText("accept");
					connect.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new Send_accept_request_groups(position, connect_circle, connect, status_of_connection,Group_details_fragment.this,parent.getApplicationContext()).execute("http://api.example//accept_request?otheremail="+ email_of_user
									+ "&selfemail=" + parent.email + "&privacy=" + 0 + "&s_id=" + sessionid);
							
							new Send_number_groups(parent.getApplicationContext()).execute("http://api.example//Increase_new_connection_number?otheremail=" + email_of_user
									+ "&email=" + parent.email + "&s_id=" + sessionid);
						}
					});
					
				}else if(type2.contains("request_sent")){
					connect_circle.setVisibility(View.INVISIBLE);
					connect.setVisibility(View.INVISIBLE);
					// In this rebuild the hidden button is also made unclickable.
					connect.setClickable(false);
					status_of_connection.setVisibility(View.VISIBLE);
					status_of_connection.setText("request sent");
				}else{
					status_of_connection.setVisibility(View.INVISIBLE);
					status_of_connection.setText("connect");
					
					connect.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new Send_accept_request_groups(position, connect_circle, connect, status_of_connection,Group_details_fragment.this,parent.getApplicationContext()).execute("http://api.example/connect_request?otheremail="
									+ email_of_user + "&selfemail=" + parent.email +"&s_id=" + sessionid);
						}
					});
					
				}
			}else if(type.contains("connected")){
				status_of_connection.setVisibility(View.INVISIBLE);
				status_of_connection.setText("connected");
				connect_circle.setImageResource(R.drawable.round_lime_bordered_circle);
				connect.setImageResource(R.drawable.ic_messages);
				connect.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent myintent = new Intent(parent, Chat_Activity.class);
						myintent.putExtra("email", email_of_user);
						myintent.putExtra("name", name_of_user);
						myintent.putExtra("special", "");
						myintent.putExtra("selfemail", parent.email);
						myintent.putExtra("qb_id",qb_id);
						
						
						myintent.putExtra("my_name", parent.QB_Username);
						myintent.putExtra("my_pass", parent.QB_Password);
						myintent.putExtra("my_id", parent.QB_Userid);
						
						parent.startActivity(myintent);
					}
				});
			}else{
				status_of_connection.setVisibility(View.VISIBLE);
				status_of_connection.setText("vaulted");
				connect_circle.setVisibility(View.INVISIBLE); 
				connect.setVisibility(View.INVISIBLE);
				
			}
			tv_name.setText(name);
			
			String skills_lines = "";
			String[] skills_set = skills.split(",");
			if (skills_set.length < 3) {
				for (int y = 0; y < skills_set.length; y++) {
					skills_lines = skills_lines + skills_set[y] + "\n";
				}

				for (int y = 3 - skills_set.length; y >= 0; y--) {
					skills_lines = skills_lines + "\n";
				}

			} else {
				skills_lines = skills_set[0] + "\n" + skills_set[1] + "\n" + skills_set[2];
			}
			tv_skills.setText(oneline);
			
			final String skills_user = skills_lines, oneline_of_user = oneline;

			item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					View layout = inflater.inflate(R.layout.profilepreview_dialog, null);

					TextView name = (TextView) layout.findViewById(R.id.profile_preview_name);
					name.setText(name_of_user);
					
					TextView oneline = (TextView) layout.findViewById(R.id.profile_preview_oneline);
					oneline.setText(oneline_of_user);

					TextView skills = (TextView) layout.findViewById(R.id.profile_preview_skilled);
					skills.setText(skills_user);

					ImageView image = (ImageView) layout.findViewById(R.id.profile_preview_image);
					image.setImageBitmap(list_images.get(position));

					Button view_profile = (Button) layout.findViewById(R.id.button_view_profile);
					Button cancel = (Button) layout.findViewById(R.id.button_cancel);

					AlertDialog.Builder builder = new AlertDialog.Builder(parent);
					builder.setView(layout);
					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
					
					cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.cancel();
						}
					});
					
					view_profile.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.cancel();
							
							Bundle bundle = new Bundle();
							bundle.putString("email", email_of_user);
							Fragment fragment = new FragmentOthersProfile(parent);
							fragment.setArguments(bundle);
							FragmentManager fragmentManager = getActivity().getFragmentManager();
							fragmentManager.beginTransaction().add(R.id.frame_container, fragment).addToBackStack(null).commit();
							
							parent.action_bar_title.setText("PROFILE");
							parent.action_bar_titles.add("PROFILE");
							parent.nav_position.add(0);
						}
					});
				}
			});

			// Placement by type matches the filtered rebuilds.
			if(type.contains("not_connection_vault")){
				main_layout_not_connected.addView(item);
				
				View divider = inflater.inflate(R.layout.list_divider_vertical,null);
				main_layout_not_connected.addView(divider);
			}else if(type.contains("connected")){
				main_layout_connected.addView(item);
				
				View divider = inflater.inflate(R.layout.list_divider_vertical,null);
				main_layout_connected.addView(divider);
			}
		}
	}
	

	/**
	 * Cancels the loading dialog before telling the user the server could not be reached.
	 */
	public void show_net_toast() {
		progress.cancel();
		Toast.makeText(
				parent.getApplicationContext(),
				"Unable to reach servers. Please check connectivoty and try again.",
				Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Takes the same position and row views that each row hands to Send_accept_request_groups,
	 * hides the buttons and marks the row "request sent".
	 */
	public void updaterequestbuttons(int position, ImageView connect_circle, ImageView connect, TextView status_of_connection){
		connect_circle.setVisibility(View.INVISIBLE);
		connect.setVisibility(View.INVISIBLE);
		
		status_of_connection.setVisibility(View.VISIBLE);
		status_of_connection.setText("request sent");
		
		connect.setClickable(false);
		connect_circle.setClickable(false);
		
		// Rewriting type2 in the stored record makes any later rebuild take the request_sent
		// branch; if position is out of range the exception is swallowed and list stays unchanged
		// while the views have already switched.
		try{
			JSONObject j = list.get(position);
			j.remove("type2");
			j.put("type2", "request_sent");
			list.set(position, j);
		}catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Writes a 64×64 JPEG of the bitmap into the neteasy_images directory on external storage,
	 * named after the email.
	 */
	public void saveProfilePic(Bitmap result, String email) {    
		File myDirectory = new File(Environment.getExternalStorageDirectory() +File.separator+ "neteasy_images");

		myDirectory.mkdirs();
		File file = new File(Environment.getExternalStorageDirectory() +File.separator+ "neteasy_images" + File.separator + email.replaceAll("@", "_") + ".jpg");
		try {
			// The resolved path must still lie inside the directory; a name that resolves
			// elsewhere, such as one containing "../", returns without writing anything.
			String dirPath = myDirectory.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(dirPath)) {
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Scaled to 64×64 and encoded at quality 100 into memory before the file is opened.
		Bitmap newBitmap = Bitmap.createScaledBitmap(result, 64, 64, true);
		newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);


		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		// If opening the stream fails, fos stays null and nothing is written.
		FileOutputStream fos = null;
		try {  
			fos = new FileOutputStream(file);  
		} catch (FileNotFoundException e) {  
			e.printStackTrace();  
		}  
		try { 
			if (fos != null) {
				fos.write(bytes.toByteArray());  
				fos.close();  
			}
		} catch (IOException e) {  
			e.printStackTrace();  
		} 

	}
}
