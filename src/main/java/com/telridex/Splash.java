/*
 * Runs the launch screen. It loads the login state and the one-time tutorial flags from shared
 * preferences into the application object, fades in four title texts, and checks for a location
 * fix. When the fade ends, or as soon as a retry finds a location, it either opens
 * LoggedIn_MainActivity for a stored login or asks the host to stack the MainActivity fragment
 * through displayView(4). The got_gps_n_showing_images flag, shared by the animation listener,
 * next_screen and gps_retry, records that a screen was opened. When the retries run out, the user
 * is offered location settings and the screen moves on without coordinates.
 */
package com.telridex;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.telridex.application.MyApplication;

public class Splash extends Fragment{

	TextView neteasy_n, neteasy_et, neteasy_E, neteasy_asy;
	Animation animFadein;
	Context mContext;
	GPSTracker gps;
	/**
	 * Remaining location retries. Starting at 3, the first check plus three gps_retry calls gives
	 * four tries in all before giving up.
	 */
	int times = 3;
	/**
	 * Set whenever this fragment navigates; onAnimationEnd and the give-up path in gps_retry check
	 * it so they do not open a second screen or ask again.
	 */
	boolean got_gps_n_showing_images = false;
	/**
	 * Set to 1 once a GPSTracker reports canGetLocation. next_screen and onAnimationEnd navigate
	 * with coordinates only when it is 1.
	 */
	int result_gps = 0;
	String sessionid=null;
	boolean loggedin_user= false;
	Start_Activity startactivity;

	public Splash() {
	}

	public Splash(Start_Activity activity) {
		startactivity= activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		// The no-argument constructor leaves startactivity null, so the host is always taken from
		// getActivity here.
		startactivity = (Start_Activity) getActivity();
		// recreated under the screens it opened (each on the back stack): it has navigated already
		got_gps_n_showing_images = getFragmentManager().getBackStackEntryCount() > 0;

		SharedPreferences prefs = getActivity().getSharedPreferences(
				"pref", Context.MODE_PRIVATE);
		boolean loggedin = prefs.getBoolean("loggedin", false);
		
		// Null when no login has been stored. It is passed to the application object unchanged,
		// and onAnimationEnd treats null as logged out.
		sessionid = prefs.getString("sessionid", null);
		

		SharedPreferences prefs_tut_home = getActivity().getSharedPreferences("tutorial_home", Context.MODE_PRIVATE);
		MyApplication appli = (MyApplication) getActivity().getApplication();
		appli.setSessionid(sessionid);
		
		// All four tutorial keys follow the same pattern. On the first launch the key is missing,
		// so the application flag is set true and the key is saved as completed. Later launches
		// read true and set the flag false, so each tutorial is flagged only once.
		if(prefs_tut_home.getBoolean("completed_home", false) == false){
			appli.setTutorial_home(true);
			SharedPreferences.Editor editor = prefs_tut_home.edit();
			editor.putBoolean("completed_home", true);
			editor.commit();
		}else{
			appli.setTutorial_home(false);
		}


		if(prefs_tut_home.getBoolean("completed_groups", false) == false){
			appli.setTutorial_groups(true);
			SharedPreferences.Editor editor = prefs_tut_home.edit();
			editor.putBoolean("completed_groups", true);
			editor.commit();
		}else{
			appli.setTutorial_groups(false);
		}


		if(prefs_tut_home.getBoolean("completed_profile", false) == false){
			appli.setTutorial_profile(true);
			SharedPreferences.Editor editor = prefs_tut_home.edit();
			editor.putBoolean("completed_profile", true);
			editor.commit();
		}else{
			appli.setTutorial_profile(false);
		}

		if(prefs_tut_home.getBoolean("completed_calendar", false) == false){
			appli.setTutorial_calendar(true);
			SharedPreferences.Editor editor = prefs_tut_home.edit();
			editor.putBoolean("completed_calendar", true);
			editor.commit();
		}else{
			appli.setTutorial_calendar(false);
		}




		loggedin_user = loggedin;


		View rootView = inflater.inflate(R.layout.splash_layout, container, false);

		gps = new GPSTracker(getActivity().getApplicationContext());

		mContext = startactivity.getApplicationContext();


		animFadein = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_splash_title);

		animFadein.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// By now gps_retry may already have navigated during onCreateView, for example
				// when a later attempt found a location.
				if(got_gps_n_showing_images)
					return;
				// A latitude that prints as "0.0" counts as no fix, so a tracker that can locate
				// but has no coordinates yet still goes to gps_retry.
				if(result_gps == 1 && String.valueOf(gps.getLatitude()).compareTo("0.0")!= 0 && String.valueOf(gps.getLatitude()).compareTo("0.0")!= 0){
					appli.setLati(gps.getLatitude());
					appli.setLongi(gps.getLongitude());

					// This path needs both the stored login flag and a session id, while
					// next_screen checks only the login flag.
					if(loggedin && sessionid != null ){

						got_gps_n_showing_images = true;
						Intent myIntent = new Intent(startactivity, LoggedIn_MainActivity.class);
						// Thanks_n_share_fragment_after_seeking saves the email under this key
						// when a login finishes; it is null if it was never saved.
						SharedPreferences emailsp = getActivity().getSharedPreferences("emailsp", Context.MODE_PRIVATE);
						String email = emailsp.getString("emailsp", null);
						myIntent.putExtra("email", email);

						// ActivityOptions.makeCustomAnimation needs API 16, so older devices start
						// without the slide. In both branches the host is finished so Back does
						// not return to the splash.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							Bundle bndlanimation = 
									ActivityOptions.makeCustomAnimation(getActivity().getApplicationContext(), R.anim.slide_in_right_to_left,
											R.anim.slide_out_right_to_left).toBundle();
							startActivity(myIntent, bndlanimation);
							startactivity.finish();
						}else{
							startActivity(myIntent);
							startactivity.finish();
						}

					}else{

						got_gps_n_showing_images = true;

						// Stacks the MainActivity fragment over this one instead of leaving the
						// host activity.
						startactivity.displayView(4);
					}
				}else{
					gps_retry();
				}


			}
		});


		neteasy_n = (TextView)rootView.findViewById(R.id.neteasy_n);
		Typeface type=Typeface.createFromAsset(mContext.getAssets(),"fonts/brushscriptmt.ttf");
		neteasy_n.setTypeface(type);
		neteasy_n.setAnimation(animFadein);


		neteasy_et = (TextView)rootView.findViewById(R.id.neteasy_et);
		Typeface type1=Typeface.createFromAsset(mContext.getAssets(),"fonts/bellmt.ttf");
		neteasy_et.setTypeface(type1);
		neteasy_et.setAnimation(animFadein);


		neteasy_E = (TextView)rootView.findViewById(R.id.neteasy_E);
		Typeface type2=Typeface.createFromAsset(mContext.getAssets(),"fonts/brushscriptmt.ttf");
		neteasy_E.setTypeface(type2);
		neteasy_E.setAnimation(animFadein);

		neteasy_asy = (TextView)rootView.findViewById(R.id.neteasy_asy);
		Typeface type3=Typeface.createFromAsset(mContext.getAssets(),"fonts/bellmt.ttf");
		neteasy_asy.setTypeface(type3);
		neteasy_asy.setAnimation(animFadein);


		// A failed first check spends one retry before gps_retry runs, so with times at 3 the
		// chain makes three more attempts.
		if(gps.canGetLocation()) {
			result_gps = 1;
		}else{
			if(times>0){
				times--;
				gps_retry();
			}
		}


		return rootView;

	}

	/**
	 * Does nothing unless result_gps is 1. Unlike onAnimationEnd, it does not test the latitude
	 * for 0.0 or check the navigation flag before opening a screen.
	 */
	public void next_screen(){

		if(result_gps == 1){


			if(loggedin_user){

				got_gps_n_showing_images = true;
				Intent myIntent = new Intent(startactivity, LoggedIn_MainActivity.class);
				SharedPreferences emailsp = getActivity().getSharedPreferences("emailsp", Context.MODE_PRIVATE);
				String email = emailsp.getString("emailsp", null);
				myIntent.putExtra("email", email);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					Bundle bndlanimation = 
							ActivityOptions.makeCustomAnimation(getActivity().getApplicationContext(), R.anim.slide_in_right_to_left,
									R.anim.slide_out_right_to_left).toBundle();
					startActivity(myIntent, bndlanimation);
					startactivity.finish();
				}else{
					startActivity(myIntent);
					startactivity.finish();
				}

			}else{

				got_gps_n_showing_images = true;

				startactivity.displayView(4);
			}

			MyApplication app = (MyApplication) getActivity().getApplication();
			app.setLati(gps.getLatitude());
			app.setLongi(gps.getLongitude());

		}

	}


	/**
	 * Builds a new tracker and calls itself at once, with no pause, until one can locate or times
	 * reaches 0. Trace from onCreateView: times is 2 on entering the first call, 1 on the second
	 * and 0 on the third, which gives up if it also fails.
	 */
	private void gps_retry(){

		gps = new GPSTracker(getActivity().getApplicationContext());
		if(gps.canGetLocation()) {
			result_gps = 1;
			next_screen();
		}else{
			if(times>0){
				times--;
				gps_retry();
			}else{
				// With the retries spent, it shows the toast and the settings dialog, then moves
				// on without storing coordinates. The dialog is built on the host activity rather
				// than the application context.
				Toast.makeText(mContext, "Unable to get Location. Turn on GPS for better experience.", Toast.LENGTH_LONG).show();

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						startactivity);

				// Setting Dialog Title
				alertDialog.setTitle("GPS is settings");

				// Setting Dialog Message
				alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

				// On pressing Settings button
				alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startactivity.startActivity(intent);
					}
				});

				// on pressing cancel button
				alertDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});



				// Showing Alert Message
				alertDialog.show();

				// Skipped if a screen was already opened. Otherwise navigation follows right after
				// the dialog appears, using the same login split as next_screen.
				if(!got_gps_n_showing_images){

					if(loggedin_user){

						got_gps_n_showing_images = true;
						Intent myIntent = new Intent(startactivity, LoggedIn_MainActivity.class);
						SharedPreferences emailsp = getActivity().getSharedPreferences("emailsp", Context.MODE_PRIVATE);
						String email = emailsp.getString("emailsp", null);
						myIntent.putExtra("email", email);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							Bundle bndlanimation = 
									ActivityOptions.makeCustomAnimation(getActivity().getApplicationContext(), R.anim.slide_in_right_to_left,
											R.anim.slide_out_right_to_left).toBundle();
							startActivity(myIntent, bndlanimation);
							startactivity.finish();
						}else{
							startActivity(myIntent);
							startactivity.finish();
						}

					}else{
						got_gps_n_showing_images = true;
						startactivity.displayView(4);
					}




				}


			}

		}


	}


}
