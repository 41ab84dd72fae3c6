/*
 * Sign-up screen that collects an email and password and hands them, in a Bundle, to a
 * Profile_info_after_signup fragment shown in place of this one. A second button starts a
 * connectivity check with a spinner. Whatever finishes that check calls back into show_net_toast
 * or login_linkedin, and both cancel the spinner.
 */
package com.telridex;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Suppresses the lint rule against fragments with non-default constructors, since the one-argument
 * constructor below sits beside the empty one.
 */
@SuppressLint("ValidFragment")
public class Signup extends Fragment{

	EditText email,password;
	Button join,login_linkedin;
	ProgressDialog progress;
	Start_Activity startactivity;
	boolean no_net = false;
	/**
	 * The framework recreates fragments through this constructor; onCreateView then sets
	 * startactivity from getActivity.
	 */
	public Signup(){
	}
	public Signup(Start_Activity activity){
		startactivity = activity;
	}
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.signup_layout,container,false);
		// Overwrites the value from the constructor, so the field is also set after recreation.
		// The cast needs the host activity to be a Start_Activity.
		startactivity = (Start_Activity) getActivity();
		email = (EditText)rootView.findViewById(R.id.email_signup);
		password = (EditText)rootView.findViewById(R.id.password_signup);
		join = (Button)rootView.findViewById(R.id.join_signup);
		login_linkedin = (Button)rootView.findViewById(R.id.linkedin_login_button_signup);
		// Built once per created view; only show_net_toast and login_linkedin below cancel it
		// after the LinkedIn click shows it.
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Checking Internet Connection...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);

		login_linkedin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progress.show();
				new Net_check_signup1(Signup.this).execute();
			}
		});

		join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// compareTo with "" is zero only for empty text, so a field holding only spaces
				// counts as filled, and the email format is not checked.
				if((email.getText().toString().compareTo("")!=0)&&(password.getText().toString().compareTo("")!=0))
				{
					Bundle bundle = new Bundle();
					bundle.putString("email", email.getText().toString());
					bundle.putString("pass", password.getText().toString());
					Fragment fragment = new Profile_info_after_signup(startactivity);
					fragment.setArguments(bundle);
					// The top back-stack entry is popped synchronously before the transaction
					// below adds the profile form. The pop is therefore complete before the new
					// fragment is added with its own back-stack entry.
					startactivity.first_back_stack_ref = 1;
					startactivity.getFragmentManager().popBackStackImmediate();
					FragmentTransaction ft = startactivity.getFragmentManager().beginTransaction();
					// The first animator is for the entering profile form, the second for the
					// fragment leaving.
					ft.setCustomAnimations(R.animator.fade_in_login_signup, R.animator.stay_still);
					ft.add(R.id.frame_container, fragment).addToBackStack(null).commit();
				}
				else
				{
					Toast.makeText(getActivity().getApplicationContext(), "Complete all fields", Toast.LENGTH_LONG).show();
				}
			}
		});

		return rootView;
	}

	public void show_net_toast() {
		progress.cancel();
		Toast.makeText(startactivity.getApplicationContext(),"Unable to reach servers. Please check connectivity and try again.",Toast.LENGTH_LONG).show();
	}
	/**
	 * Runs the same flag-and-pop sequence as the join button before switching the activity's view.
	 */
	public void login_linkedin() {
		progress.cancel();
		startactivity.first_back_stack_ref = 1;
		startactivity.getFragmentManager().popBackStackImmediate();
		startactivity.displayView(3);
	}
}
