/*
 * Lets a signed-in user run a text search against the backend and browse the results under three
 * tabs (all, people, groups), with a filter dialog that narrows people by skill and by either
 * connection status or distance. The search button empties every result list and starts a
 * LoadSearchResults task that is given the adapter and this fragment; closeprogress, updatelist
 * and show_net_toast are this fragment's public hooks. The raw lists total, only_people and
 * only_groups feed three derived people lists, which the People tab and the dialog's close label
 * rebuild from only_people. The spinner and seek bar store the mode and distance in
 * spinnerselection and seekbardistance, and both filters read those fields.
 */
package com.telridex;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telridex.adapter.Search_list_adapter;
import com.telridex.application.MyApplication;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FragmentSearch extends Fragment{
	
	ListView listview;
	LoggedIn_MainActivity parent;
	Search_list_adapter adapter;
	ProgressDialog progress;
	Button all,people,groups;
	TextView filter;
	Dialog filter_dialog;
	TextView close_dialog;
	TextView distance_search;
	Spinner spinner;
	SeekBar seekbar;
	EditText skill_search_edit;
	/**
	 * Name of the selected tab, one of "All", "People" or "Groups"; updatelist and the dialog's
	 * close handler test it with contains.
	 */
	String search_criteria = "All";
	ArrayList<Data_from_search> total;
	/**
	 * connected_to_me holds the spinner mode 1 result: people from only_people whose skill matches
	 * and whose connection text contains "connected".
	 */
	ArrayList<Data_from_search> only_people,only_groups,connected_to_me;
	/**
	 * Spinner mode 2 result. An empty list is treated as not yet built, so the People tab then
	 * rebuilds it from only_people.
	 */
	ArrayList<Data_from_search> search_criteria_people;
	/**
	 * Spinner mode 0 result: people from only_people matched by skill alone.
	 */
	ArrayList<Data_from_search> list_criteria_skill;
	/**
	 * Device position, parsed from the parent activity in onCreateView; it stays 0.0 when parsing
	 * fails.
	 */
	Double latitude = 0.0 ;
	Double longitude =0.0;
	/**
	 * Seek bar progress in feet. It is kept when the spinner leaves mode 2, so it is restored the
	 * next time the dialog opens.
	 */
	int seekbardistance = 0;
	/**
	 * Spinner position, matching the indexes of state. 0 filters by skill only, 1 also requires a
	 * connection, and 2 also requires the person to lie within the distance box.
	 */
	int spinnerselection = 0;
	/**
	 * Multiplied by seekbardistance to give the latitude half-width of the distance box; a
	 * distance of 1000 gives 1000 × 0.00000275 = 0.00275.
	 */
	Double foot_in_lati =0.00000275;
	/**
	 * Lower-cased text from the dialog's skill field, matched with contains against each person's
	 * lower-cased skill.
	 */
	String skill_criteria = "";
	public String sessionid = "";
	TextView action_bar_title;
	AutoCompleteTextView text;
	ArrayAdapter<String> auto_adapter;
	ImageView search;
	String email;
	/**
	 * Spinner entries; their positions are the values stored in spinnerselection.
	 */
	String[] state = {"AnyWhere", "My Connections", "Near Me"};
	
	/**
	 * No-argument constructor; onCreateView then takes the parent from getActivity.
	 */
	public FragmentSearch(){
	}
	
	public FragmentSearch(LoggedIn_MainActivity activity){
		this.parent = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		
        View rootView = inflater.inflate(R.layout.fragment_search_layout,container, false);
        // Only the one-argument constructor sets parent, so fall back to the hosting activity,
        // which must be a LoggedIn_MainActivity.
        if(parent == null)
        	parent = (LoggedIn_MainActivity) getActivity();
        MyApplication appli = (MyApplication)parent.getApplication();
        this.sessionid = appli.getSessionid();
        this.action_bar_title = (TextView)getActivity().getActionBar().getCustomView().findViewById(R.id.actionbar_title);
        
        // Any failure to parse the parent's coordinates leaves the position at 0.0, 0.0, and the
        // distance filter then uses that point as its centre.
        try{
        	this.latitude = Double.valueOf(parent.lati);
        	this.longitude = Double.valueOf(parent.longi);
        }
        catch(Exception e1){
        	 this.latitude = 0.0;
             this.longitude =0.0;
        }
        
        text = (AutoCompleteTextView) rootView.findViewById(R.id.searchfragment_search_box);
        // The filter dialog is built once per view and setCancelable(false) stops back presses and
        // outside taps from closing it. The close label is therefore the only way out, and it
        // always applies the filter.
        filter_dialog = new Dialog(getActivity(),R.style.MyDialog);
        filter_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    	filter_dialog.setContentView(R.layout.search_filter_dialog_layout);
    	filter_dialog.setCancelable(false);
    	this.total = new ArrayList<Data_from_search>();
    	this.only_people = new ArrayList<Data_from_search>();
    	this.only_groups = new ArrayList<Data_from_search>();
    	this.connected_to_me = new ArrayList<Data_from_search>();
    	this.search_criteria_people = new ArrayList<Data_from_search>();
    	this.list_criteria_skill = new ArrayList<Data_from_search>();
    	this.filter = (TextView)rootView.findViewById(R.id.textview_search_filter);

    	// Suggestions come from the parent's name list only once it is loaded; until then an empty
    	// adapter is used, and onResume replaces it.
    	if(parent.got_names)
    	{this.auto_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,parent.user_n_group_names_array);}
    	else{
    		String[] array = {};
    		this.auto_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, array);}
    	text.setAdapter(auto_adapter);
    	
    	this.search = (ImageView)rootView.findViewById(R.id.searchfragment_search_button);
        // The fragment must be created with an arguments bundle holding "email", which is added to
        // the search query.
        this.email = getArguments().getString("email");
        
        this.all = (Button)rootView.findViewById(R.id.all_button_search);
        this.people = (Button)rootView.findViewById(R.id.people_button_search);
        this.groups = (Button)rootView.findViewById(R.id.group_button_search);
        
        this.progress = new ProgressDialog(getActivity()); 
        progress.setMessage("Loading ... ");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        
        this.listview = (ListView)rootView.findViewById(R.id.searchfragment_list_main_feed);
        this.adapter = new Search_list_adapter(this.getActivity().getApplicationContext(),inflater,(LoggedIn_MainActivity) this.getActivity());
        
        listview.setAdapter(adapter);
        
        // Picking a tab swaps the adapter's list and restyles the three buttons: the chosen one is
        // filled with white text, the others are bordered with black text.
        this.all.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				search_criteria = "All";
				adapter.upDateEntries(total);
				all.setBackgroundResource(R.drawable.search_type_button_left_fill);
				all.setTextColor(getActivity().getResources().getColor(R.color.white));
				people.setBackgroundResource(R.drawable.search_type_button_middle_border);
				people.setTextColor(getActivity().getResources().getColor(R.color.black));
				groups.setBackgroundResource(R.drawable.search_type_button_right_border);
				groups.setTextColor(getActivity().getResources().getColor(R.color.black));
			}
        });
        
        this.people.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Each mode reuses its derived list when that list has entries and otherwise
				// rebuilds it from only_people, so an empty result is recomputed on every click.
				if(spinnerselection == 2){
				if(search_criteria_people.size() == 0){
					for(int i=0;i<only_people.size();i++){
						Data_from_search dt = only_people.get(i);
						if(dt.skill.toLowerCase().contains(skill_criteria)){
							// Box test around the device: the latitude must lie within
							// seekbardistance*foot_in_lati of the person's. The longitude width is
							// divided by cos(latitude) because longitude degrees shrink toward the
							// poles, so at latitude 60 it is twice the latitude width.
							if(latitude <= dt.lati + (seekbardistance*foot_in_lati) && latitude >= dt.lati - (seekbardistance*foot_in_lati) ){
								if(longitude <= dt.longi + (seekbardistance*foot_in_lati/Math.cos(Math.toRadians(latitude))) && longitude >= dt.longi - (seekbardistance*foot_in_lati/Math.cos(Math.toRadians(latitude))) )
								search_criteria_people.add(dt);
							}
						}
					}
				}
				adapter.upDateEntries(search_criteria_people);
				}
				else if(spinnerselection == 1){

					if(connected_to_me.size() == 0){
						for(int i=0;i<only_people.size();i++){
							Data_from_search dt = only_people.get(i);
							if(dt.skill.toLowerCase().contains(skill_criteria) && dt.connection.contains("connected") ){
							connected_to_me.add(dt);
							}
						}
					}
					adapter.upDateEntries(connected_to_me);
				}
				else{
					if(list_criteria_skill.size() == 0){
						for(int i=0;i<only_people.size();i++){
							Data_from_search dt = only_people.get(i);
							if(dt.skill.toLowerCase().contains(skill_criteria)){
								list_criteria_skill.add(dt);
							}
						}
					}
					adapter.upDateEntries(list_criteria_skill);
				}
				adapter.notifyDataSetChanged();
				search_criteria = "People";
				people.setBackgroundResource(R.drawable.search_type_button_middle_fill);
				people.setTextColor(getActivity().getResources().getColor(R.color.white));
				all.setBackgroundResource(R.drawable.search_type_button_left_border);
				all.setTextColor(getActivity().getResources().getColor(R.color.black));
				groups.setBackgroundResource(R.drawable.search_type_button_right_border);
				groups.setTextColor(getActivity().getResources().getColor(R.color.black));				
			}
        });
        

        this.groups.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				search_criteria = "Groups";
				adapter.upDateEntries(only_groups);
				groups.setBackgroundResource(R.drawable.search_type_button_right_fill);
				groups.setTextColor(getActivity().getResources().getColor(R.color.white));
				all.setBackgroundResource(R.drawable.search_type_button_left_border);
				all.setTextColor(getActivity().getResources().getColor(R.color.black));
				people.setBackgroundResource(R.drawable.search_type_button_middle_border);
				people.setTextColor(getActivity().getResources().getColor(R.color.black));
				
			}
       });
        
        this.search.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Every list is emptied first, so the derived lists are rebuilt against the new
				// results. A blank query still empties them but sends no request.
				total.clear();
				only_people.clear();
				only_groups.clear();
				search_criteria_people.clear(); connected_to_me.clear(); list_criteria_skill.clear();
				String user_data = text.getText().toString();

				// Only a non-empty query shows the progress dialog and starts the request; the
				// query text is URL-encoded as UTF-8 before it goes into the URI.
				if(user_data.compareTo("") != 0){
				LoadSearchResults loadData = new LoadSearchResults(adapter,getActivity().getApplicationContext(),FragmentSearch.this);
				URI uri = null;
		        progress.show();
		        
				try {
					uri = new URI("http://app-backend.example/search_in_all?data="+URLEncoder.encode(user_data, "UTF-8")+"&email="+email+"&s_id="+sessionid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadData.execute(uri.toASCIIString());
				}
			} 
        });

        // These views belong to the dialog's layout, so they are looked up on filter_dialog, not
        // rootView.
        this.close_dialog = (TextView)this.filter_dialog.findViewById(R.id.text_close_search_dialog);
        this.spinner =(Spinner)this.filter_dialog.findViewById(R.id.search_geoposition_spinner);
        this.distance_search = (TextView)this.filter_dialog.findViewById(R.id.textview_distance_search);
        this.seekbar = (SeekBar)this.filter_dialog.findViewById(R.id.search_dialog_seekbar);
        this.skill_search_edit = (EditText)this.filter_dialog.findViewById(R.id.edit_text_skill_search);
        
        ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(this.getActivity(),android.R.layout.simple_spinner_item, state);
        adapter_state.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        this.spinner.setAdapter(adapter_state);
        
        this.filter.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Opening the dialog restores its controls from the stored mode and distance; the
				// seek bar is shown only for mode 2.
				if(spinnerselection == 0){
					seekbar.setVisibility(View.INVISIBLE);
				}
				else if(spinnerselection == 1){
					seekbar.setVisibility(View.INVISIBLE);
				}
				else{
					seekbar.setVisibility(View.VISIBLE);
					seekbar.setProgress(seekbardistance);
					distance_search.setText(seekbardistance+" feet");
				}
				spinner.setSelection(spinnerselection);
				filter_dialog.show();
			}
        });
        
        this.close_dialog.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Closing the dialog always rebuilds the list for the current mode from
				// only_people using the new skill text. It shows that list only while the People
				// tab is selected; otherwise the next People click reuses it.
				skill_criteria = skill_search_edit.getText().toString().toLowerCase();
				
				if(spinnerselection == 2){
				search_criteria_people.clear();
				for(int i=0;i<only_people.size();i++){
					Data_from_search dt = only_people.get(i);
					if(dt.skill.toLowerCase().contains(skill_criteria)){
						if(latitude <= dt.lati + (seekbardistance*foot_in_lati) && latitude >= dt.lati - (seekbardistance*foot_in_lati) ){
							if(longitude <= dt.longi + (seekbardistance*foot_in_lati/Math.cos(Math.toRadians(latitude))) && longitude >= dt.longi - (seekbardistance*foot_in_lati/Math.cos(Math.toRadians(latitude))) )
							{
								search_criteria_people.add(dt);
							}
						}
					}
				}
				if(search_criteria.contains("People")){
				adapter.upDateEntries(search_criteria_people);}
				}
				else if(spinnerselection == 1){
					connected_to_me.clear();
					for(int i=0;i<only_people.size();i++){
						Data_from_search dt = only_people.get(i);
						if(dt.skill.toLowerCase().contains(skill_criteria) && dt.connection.contains("connected") ){
							connected_to_me.add(dt);
						}
					}
					if(search_criteria.contains("People")){
					adapter.upDateEntries(connected_to_me);}
				}
				else{
					list_criteria_skill.clear();
					for(int i=0;i<only_people.size();i++){
						Data_from_search dt = only_people.get(i);
						if(dt.skill.toLowerCase().contains(skill_criteria)){
							list_criteria_skill.add(dt);
						}
					}
					if(search_criteria.contains("People")){
					adapter.upDateEntries(list_criteria_skill);}
				}
				filter_dialog.cancel();
			}
        });
        
        this.spinner.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// Positions 0 and 1 hide the seek bar and show 0 feet but leave seekbardistance as
				// it is; position 2 shows the stored distance.
				if(position==0){
				spinnerselection = 0;
		         seekbar.setVisibility(View.INVISIBLE);
		         distance_search.setText("0 feet");
				}
				else if(position==1){
					spinnerselection = 1;
			         seekbar.setVisibility(View.INVISIBLE);
			         distance_search.setText("0 feet");
				}
				else{
					spinnerselection = 2;
					seekbar.setVisibility(View.VISIBLE);
			        distance_search.setText(seekbardistance+" feet");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}    	
        });
 
        this.seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// The progress value is used directly as the distance in feet.
				seekbardistance = progress;
                distance_search.setText(seekbardistance+" feet");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
        	
        });

        return rootView;		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Names may load after onCreateView, so the autocomplete adapter is rebuilt each time the
		// fragment resumes.
		action_bar_title.setText("Search");
		if(parent.got_names)
    	{this.auto_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,parent.user_n_group_names_array);
        text.setAdapter(auto_adapter);}

	}
	
	public void closeprogress(){
		this.progress.cancel();
	}
	
	/**
	 * Shows the raw list for the selected tab. For People this is the unfiltered only_people, not
	 * one of the derived lists.
	 */
	public void updatelist(){
		
		if(search_criteria.contains("All")){
			adapter.upDateEntries(total);}
		else if(search_criteria.contains("People")){
			adapter.upDateEntries(only_people);}
		else{
			adapter.upDateEntries(only_groups);
		}
	}
	
	public void show_net_toast(){
		Toast.makeText(parent.getApplicationContext(), "Unable to reach servers. Please check connectivity and try again.",Toast.LENGTH_LONG).show();
	}
}
