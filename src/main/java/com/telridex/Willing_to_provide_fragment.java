/*
 * Shows thirteen tappable rows, each of which flips a checkbox image and a matching 0/1 flag in a
 * shared list. The Next button stores that list on the application object and refuses to go on
 * unless at least one flag is set. It then joins this list and the application's seeking list into
 * comma-separated strings and starts Save_in_willing with a request URL. show_net_toast and
 * closeprogressdialog are public, and Save_in_willing is handed this fragment along with a
 * context.
 */
package com.telridex;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telridex.application.MyApplication;

import java.util.ArrayList;

public class Willing_to_provide_fragment extends Fragment{
	/**
	 * Row containers; a tap on each one toggles the flag at a fixed index in list, and the field
	 * order here is not the index order.
	 */
	RelativeLayout joblead,mentor,advice,industryexperts,businesscontacts,investors,jobcandidates,startupadvice,cofounders,candidateleads,ideas,salesleads,salesmentors;
	ImageView joblead_image,mentor_image,advice_image,investors_image,businesscontacts_image,industryexperts_image,jobcandidates_image,startupadvice_image,cofounders_image,candidateleads_image,ideas_image,salesleads_image,salesmentors_image;
	/**
	 * Flags by index: joblead 0, mentor 1, advice 2, industryexperts 3, businesscontacts 4,
	 * investors 5, startupadvice 6, cofounders 7, jobcandidates 8, candidateleads 9, ideas 10,
	 * salesleads 11, salesmentors 12.
	 */
	ArrayList<Integer> list = new ArrayList<Integer>();
	MyApplication application;
	Button next;
	ProgressDialog progress;
	Start_Activity parent;
	/**
	 * The stored parent is replaced in onCreateView by the hosting activity, so this value only
	 * matters before the view exists.
	 */
	Willing_to_provide_fragment(Start_Activity parent)
	{
		this.parent=parent;
	}
	/**
	 * Android recreates fragments through a public no-argument constructor, so this one must stay.
	 */
	public Willing_to_provide_fragment()
	{
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.willing_to_provide_layout, container,false);
		// Casting here throws ClassCastException if the fragment is hosted by any activity other
		// than Start_Activity.
		parent = (Start_Activity) getActivity();
		joblead = (RelativeLayout)rootView.findViewById(R.id.jobleads_willing);
		joblead_image=(ImageView)rootView.findViewById(R.id.jobleads_willing_image);
		mentor = (RelativeLayout)rootView.findViewById(R.id.mentorship_willing);
		mentor_image=(ImageView)rootView.findViewById(R.id.mentorship_willing_image);
		advice = (RelativeLayout)rootView.findViewById(R.id.advice_willing);
		advice_image=(ImageView)rootView.findViewById(R.id.advice_willing_image);
		
		industryexperts = (RelativeLayout)rootView.findViewById(R.id.industryexperts_willing);
		industryexperts_image=(ImageView)rootView.findViewById(R.id.industryexperts_willing_image);
		
		businesscontacts = (RelativeLayout)rootView.findViewById(R.id.businesscontacts_willing);
		businesscontacts_image=(ImageView)rootView.findViewById(R.id.businesscontacts_willing_image);
		
		investors = (RelativeLayout)rootView.findViewById(R.id.investors_willing);
		investors_image = (ImageView)rootView.findViewById(R.id.investors_willing_image);
		
		startupadvice = (RelativeLayout)rootView.findViewById(R.id.startupadvice_willing);
		startupadvice_image = (ImageView)rootView.findViewById(R.id.startupadvice_willing_image);
		
		cofounders = (RelativeLayout)rootView.findViewById(R.id.cofounders_willing);
		cofounders_image = (ImageView)rootView.findViewById(R.id.cofounders_willing_image);
		
		jobcandidates = (RelativeLayout)rootView.findViewById(R.id.jobcandidates_willing);
		jobcandidates_image = (ImageView)rootView.findViewById(R.id.jobcandidates_willing_image);
		
		candidateleads = (RelativeLayout)rootView.findViewById(R.id.candidateleads_willing);
		candidateleads_image = (ImageView)rootView.findViewById(R.id.candidateleads_willing_image);
		
		ideas = (RelativeLayout)rootView.findViewById(R.id.ideas_willing);
		salesleads = (RelativeLayout)rootView.findViewById(R.id.salesleads_willing);
		salesmentors = (RelativeLayout)rootView.findViewById(R.id.salesmentors_willing);
		
		ideas_image = (ImageView)rootView.findViewById(R.id.ideas_willing_image);
		salesleads_image = (ImageView)rootView.findViewById(R.id.salesleads_willing_image);
		salesmentors_image = (ImageView)rootView.findViewById(R.id.salesmentors_willing_image);
		
		next=(Button)rootView.findViewById(R.id.next_willing);
		
		// The application object carries data between screens: the seeking list read on Next, the
		// email, and the coordinates.
		application = (MyApplication)getActivity().getApplication();
		// one 0/1 flag per option, in layout order
		list.clear();
		for(int i=0;i<13;++i)
			list.add(0);
		
		// One spinner per created view; it is shown just before the save task starts and is
		// cancelled by closeprogressdialog.
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Updating Profile...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        
        // Every row uses the same toggle: for example, a first tap turns flag 0 from 0 to 1 and
        // shows checked_checkbox_color, and a second tap sets it back to 0 and shows
        // checked_checkbox.
        joblead.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list.get(0)==0)
				{
					joblead_image.setImageResource(R.drawable.checked_checkbox_color);
					list.set(0, 1);
									}
				else
				{
					joblead_image.setImageResource(R.drawable.checked_checkbox);
					list.set(0, 0);
				}
			}
		});
        
        // The flag is set before the image here, unlike the other rows; the order has no effect
        // because both happen in the same click.
        mentor.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list.get(1)==0)
				{
					list.set(1, 1);
					mentor_image.setImageResource(R.drawable.checked_checkbox_color);
									}
				else
				{
					list.set(1, 0);
					mentor_image.setImageResource(R.drawable.checked_checkbox);
					}
			}
		});
        
        advice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list.get(2)==0)
				{
					advice_image.setImageResource(R.drawable.checked_checkbox_color);
					list.set(2, 1);
									}
				else
				{
					advice_image.setImageResource(R.drawable.checked_checkbox);
					list.set(2, 0);
				}
			}
		});
		
        industryexperts.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list.get(3)==0)
				{
					industryexperts_image.setImageResource(R.drawable.checked_checkbox_color);
					list.set(3, 1);
									}
				else
				{
					industryexperts_image.setImageResource(R.drawable.checked_checkbox);
					list.set(3, 0);
				}
			}
		});
        
        businesscontacts.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list.get(4)==0)
				{
					businesscontacts_image.setImageResource(R.drawable.checked_checkbox_color);
					list.set(4, 1);
									}
				else
				{
					businesscontacts_image.setImageResource(R.drawable.checked_checkbox);
					list.set(4, 0);
				}
			}
		});
		
        investors.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list.get(5)==0)
				{
					investors_image.setImageResource(R.drawable.checked_checkbox_color);
					list.set(5, 1);
									}
				else
				{
					investors_image.setImageResource(R.drawable.checked_checkbox);
					list.set(5, 0);
				}
			}
		});
		
        startupadvice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list.get(6)==0)
				{
					startupadvice_image.setImageResource(R.drawable.checked_checkbox_color);
					list.set(6, 1);
									}
				else
				{
					startupadvice_image.setImageResource(R.drawable.checked_checkbox);
					list.set(6, 0);
				}
			}
		});
		
        cofounders.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list.get(7)==0)
				{
					cofounders_image.setImageResource(R.drawable.checked_checkbox_color);
					list.set(7, 1);
									}
				else
				{
					cofounders_image.setImageResource(R.drawable.checked_checkbox);
					list.set(7, 0);
				}
			}
		});
		
        jobcandidates.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list.get(8)==0)
				{
					jobcandidates_image.setImageResource(R.drawable.checked_checkbox_color);
					list.set(8, 1);
									}
				else
				{
					jobcandidates_image.setImageResource(R.drawable.checked_checkbox);
					list.set(8, 0);
				}
			}
		});
		
        candidateleads.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list.get(9)==0)
				{
					candidateleads_image.setImageResource(R.drawable.checked_checkbox_color);
					list.set(9, 1);
									}
				else
				{
					candidateleads_image.setImageResource(R.drawable.checked_checkbox);
					list.set(9, 0);
				}
			}
		});
		
        ideas.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list.get(10)==0)
				{
					ideas_image.setImageResource(R.drawable.checked_checkbox_color);
					list.set(10, 1);
									}
				else
				{
					ideas_image.setImageResource(R.drawable.checked_checkbox);
					list.set(10, 0);
				}
			}
		});
		
        salesleads.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list.get(11)==0)
				{
					salesleads_image.setImageResource(R.drawable.checked_checkbox_color);
					list.set(11, 1);
									}
				else
				{
					salesleads_image.setImageResource(R.drawable.checked_checkbox);
					list.set(11, 0);
				}
			}
		});
		
        salesmentors.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(list.get(12)==0)
				{
					salesmentors_image.setImageResource(R.drawable.checked_checkbox_color);
					list.set(12, 1);
									}
				else
				{
					salesmentors_image.setImageResource(R.drawable.checked_checkbox);
					list.set(12, 0);
				}
			}
		});
		
        next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The list is stored before validation, so the application holds the current flags
				// even when the toast below stops the save.
				application.setWilling_providing_list(list);
				boolean proceed=false;
				// Each Integer is unboxed for the comparison, and the loop stops at the first
				// selected option.
				for(Integer in:list)
					if(in==1)
					{
						proceed=true;
						break;
					}
				if(proceed)
				{
					
					// The join below reads get(size()-1), so it needs the seeking list to hold at
					// least one element.
					ArrayList<Integer> seeking_list=application.getWilling_seeking_list();
					
					
					String provides="";
					
					String seekings="";
					
					// This joins all values except the last with trailing commas, then appends the
					// last one, so there are no surrounding commas: [1,0,1] becomes "1,0,1".
					for(int i=0;i<seeking_list.size()-1;++i)
					{
						seekings+=seeking_list.get(i).toString()+",";
					}
					seekings+=seeking_list.get(seeking_list.size()-1).toString();
					// provides always has 13 values and 12 commas, for example
					// "1,0,0,0,0,0,0,0,0,0,0,0,0" when only job leads is picked.
					for(int i=0;i<list.size()-1;++i)
					{
						provides+=list.get(i).toString()+",";
					}
					provides+=list.get(list.size()-1).toString();
					// The dialog is shown before execute so that it is already visible when the
					// task begins.
					progress.show();
					// The application context is passed instead of the activity, and the fragment
					// itself is passed so that its public methods below are reachable.
					Save_in_willing save_in_willing = new Save_in_willing(parent.getApplicationContext(),Willing_to_provide_fragment.this);
					// Only the email goes through Uri.encode, which escapes characters such as
					// '@'; the flag strings hold only digits and commas.
					save_in_willing.execute("http://app-server.example/Save_seeking_providing?email="+Uri.encode(application.getEmail())+
							"&provide="+provides+"&seek="+seekings+"&lati="+application.getLati()+"&longi="+application.getLongi());
					
				}
					else
				{
					// No request is sent and the dialog never appears when every flag is 0.
					Toast.makeText(getActivity().getApplicationContext(), "Please Select atleast one item to proceed...", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		return rootView;
	}
	
	/**
	 * Uses the parent's application context, so it does not depend on this fragment's view still
	 * being attached.
	 */
	public void show_net_toast()
	{
		Toast.makeText(parent.getApplicationContext(),"Unable to reach servers. Please check connectivity and try again.", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Cancels the spinner first, then tells the parent activity to switch with displayView(8),
	 * leaving this screen.
	 */
	public void closeprogressdialog()
	{
		progress.cancel();
		parent.displayView(8);
	}

}
