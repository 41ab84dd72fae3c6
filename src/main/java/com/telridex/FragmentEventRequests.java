/*
 * Shows the signed-in user's event requests. On view creation it sets the activity title, shows a
 * blocking spinner dialog, and reads the session id and group names from the application object.
 * It then attaches an Event_requests_adapter to the list and starts LoadEventRequests with a URI
 * built from the activity's email, passing in this fragment. The public methods closeprogress,
 * updateprofile and show_net_toast bring loaded state or errors to the screen; updateprofile
 * pushes whatever list_total holds into the adapter.
 */
package com.telridex;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.telridex.adapter.Event_requests_adapter;
import com.telridex.application.MyApplication;

import java.net.URI;
import java.util.ArrayList;

public class FragmentEventRequests extends Fragment {

	ListView list ;
	Spinner spinner ;
	ProgressDialog progress ;
	Event_requests_adapter List_adapter ;
	/**
	 * Set from outside through setList_total or directly, since it is public; updateprofile passes
	 * its current contents to the adapter.
	 */
	public ArrayList<Item> list_total = new ArrayList<Item>() ;
	public String sessionid = "" ;
	LoggedIn_MainActivity parent ;

	/**
	 * Keeps the activity only until onCreateView, which replaces parent with getActivity().
	 */
	FragmentEventRequests(LoggedIn_MainActivity activity ) {
		this.parent = activity ;

	}

	/**
	 * No-argument constructor, which Android needs to recreate the fragment; parent is then set
	 * only in onCreateView.
	 */
	public FragmentEventRequests() {
	}

	@Override
	public View onCreateView ( LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_events_layout, container, false);
		parent = (LoggedIn_MainActivity) getActivity() ;

		parent.settitle_own("Event Requests");
		// Clears any click handler another screen put on the shared info button, so tapping it
		// here does nothing.
		parent.info_button.setOnClickListener(null);

		progress = new ProgressDialog(getActivity()) ;
		progress.setMessage("Loading ... ");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.show();

		spinner = (Spinner) rootView.findViewById(R.id.spinner_event_requests) ;
		list = (ListView) rootView.findViewById(R.id.requests_events_layout) ;


		MyApplication app = (MyApplication) parent.getApplication() ;

		sessionid = app.getSessionid() ;


		// Connections goes in at index 0 so it is the spinner's first entry; groups [A, B] become
		// [Connections, A, B].
		ArrayList<String> lis = app.getGroups_list() ;
		lis.add(0, "Connections") ;
		String[] group_names = new String[lis.size()] ;
		lis.toArray(group_names) ;


		List_adapter = new Event_requests_adapter(parent.getApplicationContext(), inflater, parent,this) ;
		list.setAdapter(List_adapter);


		ArrayAdapter<String> spinneradapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,group_names);
		spinner.setAdapter(spinneradapter);
		// The spinner is filled but kept invisible, so no group can be picked on this screen.
		spinner.setVisibility(View.INVISIBLE);

		URI uri = null ;
		try {
			// The multi-argument URI constructor quotes illegal characters in the email, and
			// toASCIIString also escapes non-ASCII ones before the string reaches the loader.
			uri = new URI("http", "api.backend.example",
					"/Retrieve_event_requests", "email=" + parent.email, null);
		} catch (Exception e) {} ;
		new LoadEventRequests(parent.getApplicationContext(), this).execute(uri.toASCIIString());


		return rootView ;

	}

	public void show_net_toast(){

		Toast toast = Toast.makeText(parent.getApplicationContext(), "Unable to reach Servers....",
				Toast.LENGTH_LONG);

		toast.show();

	}

	public void closeprogress(){
		// Valid only after onCreateView, because progress is created there.
		progress.cancel();
	}

	public void updateprofile(){
		List_adapter.upDateEntries(list_total);
	}
	public ArrayList<Item> getList_total() {
		return list_total;
	}
	public void setList_total(ArrayList<Item> list_total) {
		this.list_total = list_total;
	}
	

}
