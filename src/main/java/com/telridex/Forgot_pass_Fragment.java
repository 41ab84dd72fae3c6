/*
 * Screen where the user asks for a password reset by email. The send button checks that the field
 * is not empty, shows a spinner and starts Forgot_pass_async. That task reads the email field and
 * later calls show_net_toast or displayresults, which close the spinner and show a toast.
 */
package com.telridex;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

@SuppressLint("ValidFragment")
public class Forgot_pass_Fragment extends Fragment {

	Start_Activity startactivity;
	EditText email;
	Button send;
	ProgressDialog progress;
	/**
	 * The no-argument constructor lets the framework recreate the fragment; onCreateView sets
	 * startactivity from getActivity in either case.
	 */
	public Forgot_pass_Fragment() {
	}

	public Forgot_pass_Fragment(Start_Activity activity) {
		startactivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.forgot_pass_layout, container, false);
		startactivity = (Start_Activity) getActivity();
		email = (EditText)rootView.findViewById(R.id.email_forgot);
		send = (Button)rootView.findViewById(R.id.send_forgot);

		progress = new ProgressDialog(getActivity());
		progress.setMessage("Sending ... ");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);

		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the empty string is refused, so a field holding only spaces is still sent.
				if (email.getText().toString().compareTo("")==0)
				{
					Toast.makeText(getActivity().getApplicationContext(), "Please enter your email.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					progress.show();
					new Forgot_pass_async(Forgot_pass_Fragment.this).execute();
				}
			}
		});

		return rootView;
	}

	/**
	 * Both callbacks cancel the spinner that the send button opened before showing their toast.
	 */
	public void show_net_toast() {
		progress.cancel();
		Toast.makeText(startactivity.getApplicationContext(), "Unable to reach servers. Please check connectivity and try again.", Toast.LENGTH_LONG).show();
	}

	public void displayresults(String result) {
		progress.cancel();
		Toast.makeText(startactivity.getApplicationContext(), result, Toast.LENGTH_LONG).show();
	}

}
