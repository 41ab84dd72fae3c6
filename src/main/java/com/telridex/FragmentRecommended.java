/*
 * Shows recommended users. On view creation it reads the session id and the email argument and
 * shows a spinner dialog. It then starts one or two LoadUsers_recommended tasks that feed the same
 * adapter and this fragment, with a boolean telling them apart. The user-requests load runs only
 * when vault_functionality is 1; the all-users load always runs. final_entries, update_list,
 * closeprogress, showsuggest and show_net_toast carry the results or an empty-state message to the
 * screen.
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

import com.telridex.adapter.Recommended_list_adapter;
import com.telridex.application.MyApplication;

import java.util.ArrayList;

public class FragmentRecommended extends Fragment{

	Recommended_list_adapter adapter ;
	ListView list ;
	ProgressDialog progress ;
	String email = "";
	ArrayList<Users_info_list> final_entries ;
	boolean can_show_suggest1 = false, can_show_suggest2 = false;
	/**
	 * Set only when vault_functionality is 1, so it can stay null; showsuggest checks for that
	 * before reading completed.
	 */
	LoadUsers_recommended loadRequests ;
	LoadUsers_recommended loadData ;
	TextView suggest ;
	public String sessionid = "";
	LoggedIn_MainActivity parent_activity ;
	
	public FragmentRecommended(){
	}
	
	FragmentRecommended(LoggedIn_MainActivity activity){
		this.parent_activity = activity ;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_recommended_layout, container, false);
		parent_activity = (LoggedIn_MainActivity) getActivity() ;
		
		list = (ListView) rootView.findViewById(R.id.recommended_main_feed_list) ;
		adapter = new Recommended_list_adapter(getActivity().getApplicationContext(), inflater,(LoggedIn_MainActivity) getActivity()) ;
		list.setAdapter(adapter);
		
		MyApplication appli = (MyApplication) parent_activity.getApplication();
		sessionid = appli.getSessionid();
		
		suggest = (TextView) rootView.findViewById(R.id.textView_recommended) ;
		// Requires an arguments bundle with an email key, because getArguments() returns null when
		// no arguments were set.
		email =  getArguments().getString("email");
		
		progress = new ProgressDialog(getActivity()) ;
		progress.setMessage("Loading ... ");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true); 
		progress.show();
		
		final_entries = new ArrayList<Users_info_list>() ;
		
			// Both tasks get the same adapter and fragment, so their results land in one list.
			if(parent_activity.vault_functionality==1){
				loadRequests = new LoadUsers_recommended(adapter, getActivity().getApplicationContext(),this, true ) ;
				loadRequests.execute("http://api.backend.example/user_requests?email=" + email + "&s_id=" + sessionid) ;
			}
		
			loadData = new LoadUsers_recommended(adapter, getActivity().getApplicationContext(),this, false ) ;
			loadData.execute("http://api.backend.example/all_users_recommended?email=" + email + "&s_id=" + sessionid) ;
			
		return rootView ;
		
	}
	
	public void onResume(){
		super.onResume();
		// The title is set on every resume rather than once, so it comes back each time the
		// fragment returns to the front.
		parent_activity.settitle_own("Recommended");		
	}
	
		
	public void closeprogress(){
		progress.cancel();
	}
	public void update_list(){
		adapter.upDateEntries(final_entries);
	}
	
	/**
	 * Always closes the dialog. The list is swapped for the suggestion text only once loadData
	 * reports completed; before that, nothing else changes.
	 */
	public void showsuggest(){
		closeprogress();
		if(loadData.completed)
		{
			if(loadRequests!=null && loadRequests.completed)
			{
				list.setVisibility(View.GONE);
				suggest.setVisibility(View.VISIBLE) ;
			}
			else{
				list.setVisibility(View.GONE);
				suggest.setVisibility(View.VISIBLE) ;							
			}
 		}
			
	}
	
	public void show_net_toast(){

		Toast toast = Toast.makeText(parent_activity.getApplicationContext(), 
				"Unable to reach servers. Please check connectivity and try again", Toast.LENGTH_LONG);

		toast.show();

	}
}
