/*
 * Collects free-text feedback and sends it to the Save_feedback endpoint with a Savefeedback task.
 * Clicking send rejects empty text, builds the request URI with the text URL-encoded as UTF-8,
 * shows a spinner and starts the task. show_net_toast and showthanks close the spinner and report
 * the outcome.
 */
package com.telridex;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URI;
import java.net.URLEncoder;

public class Fragment_feedback extends Fragment {
	
	LoggedIn_MainActivity parent;
	EditText feedback;
	Button send;
	ProgressDialog progress;
	/**
	 * Package-private constructor; the activity given here is replaced by getActivity() in
	 * onCreateView.
	 */
	Fragment_feedback(LoggedIn_MainActivity activity) {
		parent=activity;
	}
	public Fragment_feedback() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_feedback_layout, container, false);
		parent=(LoggedIn_MainActivity)getActivity();
		feedback=(EditText)rootView.findViewById(R.id.editText_feedback);
		send=(Button)rootView.findViewById(R.id.send_ffedback);
		
		progress = new ProgressDialog(getActivity());
        progress.setMessage("Sending Feedback ... ");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

        send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Only a completely empty string is rejected; whitespace-only text is still sent.
				if (feedback.getText().toString().compareTo("")==0)
				{
					Toast.makeText(getActivity().getApplicationContext(), "Please give some feedback." , Toast.LENGTH_SHORT).show();
				}
				else
				{
					URI uri=null;
           	 	 	try {
           	 	 		// Only the text is URL-encoded; parent.email is inserted as it is. Any
           	 	 		// failure, such as an encoding or URI syntax error, leaves uri null.
           	 	 		uri = new URI("http://app-backend.example/Save_feedback?email="+parent.email+"&text="+URLEncoder.encode(feedback.getText().toString(), "UTF-8"));
           	 	 	} catch (Exception e){} 
           	 	 	if (uri == null)
           	 	 	{
           	 	 		Toast.makeText(getActivity().getApplicationContext(), "Oops! Something went wrong...please try again...your feedback is valuable for us..:)" , Toast.LENGTH_SHORT).show();
           	 	 	}
           	 	 	else
           	 	 	{
           	 	 		// The spinner is shown only when a task actually starts, and one of the
           	 	 		// callbacks below closes it.
           	 	 		progress.show();
           	 	 		new Savefeedback(parent.getApplicationContext(), Fragment_feedback.this).execute(uri.toASCIIString());
           	 	 	}
				}
			}
		});
        
        
		return rootView;
	}
	
	public void show_net_toast() {
		
		progress.cancel();
		Toast.makeText(parent.getApplicationContext(), "Unable to reach servers...please try again...your feedback is valuable for us..:)" , Toast.LENGTH_SHORT).show();
	}

	/**
	 * Any response containing "yes" counts as success, e.g. "yes\n", and clears the field so the
	 * same text is not resent. Anything else keeps the text for another try.
	 */
	public void showthanks(String entries) {
		progress.cancel();
		if (entries.contains("yes"))
		{
			feedback.setText("");
			Toast.makeText(parent.getApplicationContext(), "Thanks for your feedback...your feedback is valuable for us...our Dev team will work on it and get back to you on the progress..:)" , Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(parent.getApplicationContext(), "Oops! Something went wrong...please try again...your feedback is valuable for us..:)" , Toast.LENGTH_SHORT).show();
		}
	}

}
