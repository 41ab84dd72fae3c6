/*
 * Shows a closing screen with skip, share and next controls. Skip and next both call next_screen,
 * which saves the email, the login flag and the session id to the preferences that Splash reads on
 * launch. It then starts LoggedIn_MainActivity and finishes the host activity. Share opens a
 * system chooser with a plain-text message and then reveals the next button.
 */
package com.telridex;

import android.app.ActivityOptions;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telridex.application.MyApplication;

public class Thanks_n_share_fragment_after_seeking extends Fragment {

	TextView skip;
	Button share, next;
	Start_Activity parent;
	MyApplication application;

	public Thanks_n_share_fragment_after_seeking(){
	}

	Thanks_n_share_fragment_after_seeking(Start_Activity startActivity){

		parent = startActivity;

	}


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		View rootView = inflater.inflate(R.layout.thankyou_n_share_layout_after_providing, container, false);
		// The system recreates fragments through the no-argument constructor, which leaves parent
		// unset, so it is taken from the host here.
		parent = (Start_Activity) getActivity();

		skip = (TextView)rootView.findViewById(R.id.skip_text);
		share = (Button)rootView.findViewById(R.id.share_button);
		next = (Button)rootView.findViewById(R.id.next_button);

		application = (MyApplication) getActivity().getApplication();

		skip.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				
				next_screen();
			}
			
			
		});
		
		
		share.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
					     Intent textShareIntent = new Intent(Intent.ACTION_SEND);
					     textShareIntent.putExtra(Intent.EXTRA_TEXT, "Try out this awesome professional networking App");
					     textShareIntent.setType("text/plain");
					     startActivity(Intent.createChooser(textShareIntent, "Share Info using..."));
					     
					     // Next appears once the chooser is launched; whether anything was
					     // actually shared is not checked.
					     next.setVisibility(View.VISIBLE);

			}
			
			
		});
		
		next.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				next_screen();

			}
			
			
		});





		return rootView;

	}


	/**
	 * commit writes synchronously, so the stored login is in place before the new activity starts.
	 * With loggedin and sessionid saved, Splash can open LoggedIn_MainActivity directly on later
	 * launches.
	 */
	public void next_screen(){

		Intent myIntent = new Intent(parent, LoggedIn_MainActivity.class);
		myIntent.putExtra("email", application.getEmail());
		SharedPreferences emailsp = getActivity().getSharedPreferences("emailsp", Context.MODE_PRIVATE);
		SharedPreferences.Editor emailEditor = emailsp.edit();
		emailEditor.putString("emailsp", application.getEmail());
		emailEditor.commit();

		SharedPreferences prefs = getActivity().getSharedPreferences(
				"pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean("loggedin", true);
		prefsEditor.putString("sessionid", application.getSessionid());
		prefsEditor.commit();

		// The fade animations need API 16. The host is finished in both branches so Back does not
		// return to these start screens.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Bundle bndlanimation = 
					ActivityOptions.makeCustomAnimation(parent.getApplicationContext(), R.anim.fade_in,
							R.anim.fade_out).toBundle();
			startActivity(myIntent, bndlanimation);
			parent.finish();
		}else{
			startActivity(myIntent);
			parent.finish();
		}


	}




}
