/*
 * Shows thirteen tappable option rows and a Next button, and tracks which options the user has
 * picked. onCreateView inflates the layout, looks up each row and its checkbox image, and resets a
 * 13-entry list of 0/1 flags. Each row's click handler flips its own flag and swaps its image
 * between the colored and plain checkbox drawables. Next hands the flag list to the application
 * object, then moves on through the parent activity only if at least one flag is 1. Otherwise a
 * Toast keeps the user on this screen.
 */
package com.telridex;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telridex.application.MyApplication;

import java.util.ArrayList;

public class Willing_to_seek_fragment extends Fragment {
/**
 * Activity that Next uses to switch screens; onCreateView reassigns it from getActivity(), so the
 * value passed to the one-argument constructor is replaced once the view is built.
 */
Start_Activity parent;
	 Willing_to_seek_fragment(Start_Activity parent) {
		this.parent=parent;
	}
	/**
	 * The framework recreates fragments through this no-argument constructor; parent is then
	 * filled in by onCreateView.
	 */
	public Willing_to_seek_fragment() {
	}
	/**
	 * Checkbox images, one per option row; each is swapped between checked_checkbox_color
	 * (selected) and checked_checkbox (not selected).
	 */
	ImageView joblead_image,mentor_image,advice_image,industryexperts_image,businesscontacts_image,investors_image,startupadvice_image,cofounders_image,jobcandidates_image,candidateleads_image,ideas_image,salesleads_image,salesmentors_image;
	/**
	 * Clickable rows and their list index: joblead 0, mentor 1, advice 2, industryexperts 3,
	 * businesscontacts 4, investors 5, startupadvice 6, cofounders 7, jobcandidates 8,
	 * candidateleads 9, ideas 10, salesleads 11, salesmentors 12.
	 */
	RelativeLayout joblead,mentor,advice,industryexperts,businesscontacts,investors,startupadvice,cofounders,jobcandidates,candidateleads,ideas,salesleads,salesmentors;
	// one entry per option, 1 when selected
	ArrayList<Integer> list =new ArrayList<Integer>();
	/**
	 * Application object that receives the flag list when Next is pressed.
	 */
	MyApplication application;
   Button next;
	@Override
   	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
           View rootView = inflater.inflate(R.layout.willing_to_seek_layout, container, false);
           // The cast throws ClassCastException if the hosting activity is not a Start_Activity.
           parent = (Start_Activity) getActivity();
         joblead=(RelativeLayout) rootView.findViewById(R.id.jobleads_seeking);
          joblead_image=(ImageView) rootView.findViewById(R.id.jobleads_seeking_image);
          mentor=(RelativeLayout) rootView.findViewById(R.id.mentorship_seeking);
          mentor_image=(ImageView) rootView.findViewById(R.id.mentorship_seeking_image);
          advice=(RelativeLayout) rootView.findViewById(R.id.advice_seeking);
          advice_image=(ImageView) rootView.findViewById(R.id.advice_seeking_image);
          industryexperts=(RelativeLayout) rootView.findViewById(R.id.industryexperts_seeking);
          industryexperts_image=(ImageView) rootView.findViewById(R.id.industryexperts_seeking_image);
          businesscontacts=(RelativeLayout) rootView.findViewById(R.id.businesscontacts_seeking);
          businesscontacts_image=(ImageView) rootView.findViewById(R.id.businesscontacts_seeking_image);
          investors=(RelativeLayout) rootView.findViewById(R.id.investors_seeking);
          investors_image=(ImageView) rootView.findViewById(R.id.investors_seeking_image);
          startupadvice=(RelativeLayout) rootView.findViewById(R.id.startupadvice_seeking);
         startupadvice_image=(ImageView) rootView.findViewById(R.id.startupadvice_seeking_image);
          cofounders=(RelativeLayout) rootView.findViewById(R.id.cofounders_seeking);
           cofounders_image=(ImageView) rootView.findViewById(R.id.cofounders_seeking_image);
          jobcandidates=(RelativeLayout) rootView.findViewById(R.id.jobcandidates_seeking);
        jobcandidates_image=(ImageView) rootView.findViewById(R.id.jobcandidates_seeking_image);
        candidateleads=(RelativeLayout) rootView.findViewById(R.id.candidateleads_seeking);
        candidateleads_image=(ImageView) rootView.findViewById(R.id.candidateleads_seeking_image);
        ideas=(RelativeLayout) rootView.findViewById(R.id.ideas_seeking);
        salesleads=(RelativeLayout) rootView.findViewById(R.id.salesleads_seeking);
        salesmentors=(RelativeLayout) rootView.findViewById(R.id.salesmentors_seeking);
        ideas_image=(ImageView) rootView.findViewById(R.id.ideas_seeking_image);
        salesleads_image=(ImageView) rootView.findViewById(R.id.salesleads_seeking_image);
        salesmentors_image=(ImageView) rootView.findViewById(R.id.salesmentors_seeking_image);
        next=(Button) rootView.findViewById(R.id.next_seeking);
        // Application is read here rather than in a constructor because the activity is only
        // available once the fragment is attached.
        application=(MyApplication) getActivity().getApplication();
        // Clearing and refilling with 13 zeros resets every selection each time the view is
        // created. It also guarantees that indices 0 to 12, used by the handlers below, exist.
        list.clear();
        for(int i=0;i<13;i++)
        {
        	list.add(0);
        }
        joblead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Toggle pattern shared by all thirteen handlers: a 0 flag becomes 1 with the
				// colored image, and a 1 becomes 0 with the plain image. For example, two taps on
				// the joblead row leave index 0 at 0 again.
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
         mentor.setOnClickListener(new View.OnClickListener() {
			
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
         advice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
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
          industryexperts.setOnClickListener(new View.OnClickListener() {
			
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
          businesscontacts.setOnClickListener(new View.OnClickListener() {
			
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
          investors.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same toggle on index 5. One tap on investors gives list[5]=1, and a second tap
				// gives list[5]=0.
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
         startupadvice.setOnClickListener(new View.OnClickListener() {
			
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
         cofounders.setOnClickListener(new View.OnClickListener() {
			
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
         jobcandidates.setOnClickListener(new View.OnClickListener() {
			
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
          candidateleads.setOnClickListener(new View.OnClickListener() {
			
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
         ideas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rows and images for indices 10 to 12 are looked up in a different order above,
				// but each handler still pairs with its own image.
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
         salesleads.setOnClickListener(new View.OnClickListener() {
			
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
         salesmentors.setOnClickListener(new View.OnClickListener() {
			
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
         next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                 boolean proceed=false;
                 // The list is stored before validation, so the application receives it even when
                 // nothing is selected and the Toast is shown.
                 application.setWilling_seeking_list(list);
                // proceed ends true when any entry equals 1. The contains check does not depend on
                // i, so every pass gives the same answer; for example, a list with only index 8
                // set gives true.
                for(int i=0;i<13;i++)
                {   
                	if(list.contains(1))
                	{
                		proceed=true;
                	}
                	
                }
                if(proceed)
                {
                // Moves on by passing 7 to the parent activity's displayView.
                parent.displayView(7);
                }
                else
                {
                	// With every flag at 0, the screen does not change and a short Toast asks for
                	// a selection.
                	Toast.makeText(getActivity().getApplicationContext(),"Plaese Select atleast one item to proceed...",  Toast.LENGTH_SHORT).show();
                }
                
				
			}
		});
   		// The inflated view is returned unattached, since inflate was called with attachToRoot
   		// false.
   		return rootView;
   	}
	
}
