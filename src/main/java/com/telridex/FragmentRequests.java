/*
 * Shows incoming connection requests for the signed-in user. On view creation it opens a
 * Connections_dbhelper, hands it to the list adapter, reads the session id and the email argument,
 * and shows a spinner dialog. When vault_functionality is 0, a LoadUsers_requests task fetches the
 * requests, and closeprogress, update_list, showsuggest and show_net_toast update the screen.
 * Otherwise the dialog is closed at once and a vault notice replaces the list. The database helper
 * lives from onCreateView until onDetach closes it.
 */
package com.telridex;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telridex.adapter.Requests_list_adapter;
import com.telridex.application.MyApplication;
import com.telridex.dbhelpers.Connections_dbhelper;

import java.util.ArrayList;

public class FragmentRequests extends Fragment{
	
	Requests_list_adapter adapter ;
	ListView list ;
	ProgressDialog progress ;
	String email = "";
	TextView suggest ;
	/**
	 * Only read here: update_list hands its current contents to the adapter.
	 */
	ArrayList<Users_info_list> entries = new ArrayList<Users_info_list> () ;
	public String sessionid = "" ;
	LoggedIn_MainActivity parent_activity ;
	Connections_dbhelper conn_db_helper ;

	public FragmentRequests(){
	}

	FragmentRequests(LoggedIn_MainActivity activity){
		this.parent_activity = activity ;
	}
	
	
	@Override
	public View onCreateView ( LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_requests_layout, container, false);
		parent_activity = (LoggedIn_MainActivity) getActivity();
			
		// Opened here and closed in onDetach, so the adapter can rely on it only while the
		// fragment is attached.
		conn_db_helper = new Connections_dbhelper(parent_activity.getApplicationContext(), (MyApplication) parent_activity.getApplication()) ;
		
		suggest = (TextView) rootView.findViewById(R.id.textView_requests) ;
		
		MyApplication appli = (MyApplication) parent_activity.getApplication();
		sessionid = appli.getSessionid();
		
		parent_activity.info_button.setOnClickListener(null);
		
		list = (ListView)rootView.findViewById(R.id.requests_list_main_feed) ;
		adapter = new Requests_list_adapter(getActivity().getApplicationContext(), inflater, (LoggedIn_MainActivity) getActivity(),conn_db_helper) ;
		list.setAdapter(adapter);
		
		email =  getArguments().getString("email");
		
		progress = new ProgressDialog(getActivity()) ;
		progress.setMessage("Loading ... ");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true); 
		progress.show();
		
		// Any value other than 0 counts as vault on, and then no network request is made.
		if(parent_activity.vault_functionality==0){
			LoadUsers_requests loadData = new LoadUsers_requests(adapter, getActivity().getApplicationContext(),this ) ;
			loadData.execute("http://api.backend.example/user_requests?email=" + email + "&s_id=" + sessionid) ;
		}else{
			// The dialog shown just above is cancelled at once, because nothing will load in vault
			// mode.
			progress.cancel();
			suggest.setText("VAULT ON...You will not be disturbed by Request Notifications. Turn OFF Vault to see Requests.");
			list.setVisibility(View.GONE);
			suggest.setVisibility(View.VISIBLE);
		}
		
		
		return rootView ;
		
	}
	public void onDetach(){
		super.onDetach();
		// Relies on onCreateView having run, since that is where the helper is opened.
		conn_db_helper.close(); 
	}

	public void onResume(){
		super.onResume();
		
		parent_activity.settitle_own("Requests");
	}
	
	public void closeprogress(){
		progress.cancel();
	}
	public void update_list(){
		adapter.upDateEntries(entries);
	}
	
	/**
	 * Same empty-state switch as the vault branch, but it keeps whatever text the layout gives the
	 * suggestion view.
	 */
	public void showsuggest(){
		progress.cancel();
		list.setVisibility(View.GONE);
		suggest.setVisibility(View.VISIBLE) ;
	}
	
	public void show_net_toast(){

		Toast toast = Toast.makeText(parent_activity.getApplicationContext(), "Unable to reach servers. Please check connectivity and try again.",
				Toast.LENGTH_LONG);

		toast.show();

	}
}
