/*
 * Loads the LinkedIn authorisation page and watches each navigation. When the page is sent to the
 * callback address, it takes the email query parameter, shows the spinner and starts
 * Linkedin_login_async, which reports back through the inherited Login result methods.
 */
package com.telridex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.telridex.application.MyApplication;

/**
 * LinkedIn sign-in page in a WebView. Its redirect carries the member's email; the backend login
 * of that member then ends as Login's does (displayresults, show_net_toast are Login's).
 */
@SuppressLint("ValidFragment")
public class Linkedin_mainNetActivity extends Login{

	/**
	 * AUTH_URL is the first page shown, and any URL beginning with CALLBACK_URL ends the web flow.
	 */
	static final String AUTH_URL = "http://login-backend.example/linkedin/auth";
	static final String CALLBACK_URL = "http://login-backend.example/linkedin/callback";
	WebView webview;
	/**
	 * The no-argument constructor is for framework recreation; onCreateView takes the activity
	 * from getActivity in either case.
	 */
	public Linkedin_mainNetActivity(){
	}
	public Linkedin_mainNetActivity(Start_Activity activity){
		super(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.linkedin_layout,container,false);
		startactivity = (Start_Activity) getActivity();
		mContext = getActivity().getApplicationContext();
		application = (MyApplication) getActivity().getApplication();
		// Login.displayresults reads the member's email here, and clears both on a refusal.
		email = new EditText(getActivity());
		password = new EditText(getActivity());
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Login check...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);

		webview = (WebView)rootView.findViewById(R.id.linkedin_webview);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the callback page itself, while
				// every other URL returns false and loads normally.
				if(url.startsWith(CALLBACK_URL))
				{
					// getQueryParameter returns null when the parameter is absent, and setText
					// then leaves the field empty.
					email.setText(Uri.parse(url).getQueryParameter("email"));
					progress.show();
					new Linkedin_login_async(Linkedin_mainNetActivity.this).execute();
					return true;
				}
				return false;
			}
		});
		webview.loadUrl(AUTH_URL);

		return rootView;
	}
}
