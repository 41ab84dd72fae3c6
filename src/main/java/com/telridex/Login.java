/*
 * Handles email and password sign-in inside Start_Activity and routes the outcome. The login
 * button shows a spinner and, when both fields hold text, starts Login_async, which reads the
 * fields itself and later calls displayresults or show_net_toast on the UI thread. displayresults
 * splits the comma-separated reply and then saves the session and opens LoggedIn_MainActivity,
 * asks the activity for another view, or clears the form. The other buttons pop this fragment off
 * the activity's back stack or request numbered views through displayView.
 */
package com.telridex;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telridex.application.MyApplication;

/**
 * The framework re-creates fragments through the no-argument constructor, so onCreateView
 * reassigns startactivity from getActivity() instead of relying on the constructor argument.
 */
@SuppressLint("ValidFragment")
public class Login extends Fragment{

	Context mContext;
	MyApplication application;
	EditText email,password;
	Button cancel,login,login_linkedin,sign_up;
	TextView forgot,neteasy;
	/**
	 * One dialog serves every path, and each callback that ends a request cancels it.
	 */
	ProgressDialog progress;
	Start_Activity startactivity;
	boolean no_net = false;
	public Login(){
	}
	public Login(Start_Activity activity){
		startactivity = activity;
	}
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		startactivity = (Start_Activity) getActivity();
		View rootView = inflater.inflate(R.layout.login_layout,container,false);
		mContext = getActivity().getApplicationContext();
		application = (MyApplication) getActivity().getApplication();
		neteasy = (TextView)rootView.findViewById(R.id.logintext);
		Typeface type = Typeface.createFromAsset(mContext.getAssets(),"fonts/ATOSalutino.ttf");
		neteasy.setTypeface(type);
		login = (Button)rootView.findViewById(R.id.login);
		login_linkedin = (Button)rootView.findViewById(R.id.linkedin_login_button_login);
		cancel = (Button)rootView.findViewById(R.id.cancel);
		email = (EditText)rootView.findViewById(R.id.email_login);
		password = (EditText)rootView.findViewById(R.id.password_login);
		forgot = (TextView)rootView.findViewById(R.id.forgot_pass_login_text);
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Login check...");
		progress.setProgressStyle(progress.STYLE_SPINNER);
		progress.setIndeterminate(true);
		
		login_linkedin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progress.setMessage("Checking Internet Connection...");
				new Net_check(Login.this).execute();
				
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startactivity.getFragmentManager().popBackStackImmediate();
			}
		});
		forgot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startactivity.getFragmentManager().popBackStackImmediate();
				startactivity.displayView(5);
			}
		});
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is shown before the fields are validated, so the empty-field branch
				// must cancel it again.
				progress.show();
				// compareTo("") is zero only for an empty string, so any text passes, even a
				// single space, because the fields are not trimmed.
				if((email.getText().toString().compareTo("")!=0)&&(password.getText().toString().compareTo("")!=0))
				{
					new Login_async(Login.this).execute();
				}
				else
				{
					progress.cancel();
					Toast.makeText(mContext, "Complete all fields", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		return rootView;
	}

	/**
	 * Runs on the UI thread from Login_async.onPostExecute with the raw reply split on commas. For
	 * example, "yes,no,abc" stores session id abc and opens LoggedIn_MainActivity. "yes,yes,abc"
	 * keeps abc only in MyApplication and shows view 6. Any other reply clears both fields.
	 */
	public void displayresults(String result) {
		progress.cancel();
		String results[] = result.split(",");
		// The email is stored before the reply is checked, so the application holds the typed
		// email even after a rejected login.
		application.setEmail(email.getText().toString());
		if(results[0].contains("yes")&&results[1].contains("no"))
		{
			String sessionid = results[2];
			Intent myIntent = new Intent(startactivity,LoggedIn_MainActivity.class);
			myIntent.putExtra("email",email.getText().toString());
			
			SharedPreferences emailPrefs = startactivity.getSharedPreferences("emailsp", Context.MODE_PRIVATE);
			SharedPreferences.Editor emailEditor = emailPrefs.edit();
			emailEditor.putString("emailsp",email.getText().toString());
			// commit writes synchronously, so both preference files are on disk before the
			// activity is finished below.
			emailEditor.commit();
			
			final SharedPreferences prefs = startactivity.getSharedPreferences("pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putBoolean("loggedin",true);
			prefsEditor.putString("sessionid",sessionid);
			application.setSessionid(sessionid);
			prefsEditor.commit();

			// ActivityOptions.makeCustomAnimation exists only from API 16, so older devices start
			// the activity without the fade.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			    Bundle bndlanimation = 
			    ActivityOptions.makeCustomAnimation(mContext, R.anim.fade_in,R.anim.fade_out).toBundle();
			    startactivity.startActivity(myIntent, bndlanimation);
			    // Finishing Start_Activity removes it from the task, so pressing back in
			    // LoggedIn_MainActivity does not return to this screen.
			    startactivity.finish();
			}
			else
			{
				startactivity.startActivity(myIntent);
				startactivity.finish();
			}
		}
		else if(results[0].contains("yes")&&results[1].contains("yes"))
		{
			MyApplication app = (MyApplication) startactivity.getApplication();
			app.setSessionid(results[2]);
			startactivity.displayView(6);
		}
		else
		{
			email.setText("");
			password.setText("");
			Toast.makeText(mContext, "Wrong Login Credentials.Please recheck.", Toast.LENGTH_LONG).show();
		}
	}
	public void show_net_toast() {
		progress.cancel();
		Toast t = Toast.makeText(startactivity.getApplicationContext(),"Unable to reach servers. Please check connectivity and try again.",Toast.LENGTH_LONG);
		t.show();
	}
	public void login_linkedin() {
		progress.cancel();
		startactivity.first_back_stack_ref = 1;
		startactivity.getFragmentManager().popBackStackImmediate();
		startactivity.displayView(3);
	}
}
