/*
 * Shows a home feed as two paged lists inside a ViewFlipper, switched by two icon buttons. On
 * creation it reads the session id and the "email" argument, shows a spinner, builds the page-0
 * request URI and starts a Load_home_feed task for the first list. Each list's scroll listener
 * starts another task for the next page when its last row comes into view. page_url rewrites the
 * stored URI's number parameter with the shared present_feed counter. The update_list methods and
 * closeprogress close the spinner; onDetach cancels the tracked task and marks the fragment
 * detached so previous_feed stops loading.
 */
package com.telridex;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.telridex.adapter.Homefeed_list_adapter;
import com.telridex.application.MyApplication;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class Fragment_feed extends Fragment {

	/**
	 * Keeps the given activity, but onCreateView replaces parent with getActivity(), so the
	 * attached activity always wins.
	 */
	public Fragment_feed(LoggedIn_MainActivity activity) {
		super(); 
		parent = activity;
	}
	/**
	 * The no-argument constructor lets the framework recreate the fragment; parent is then set in
	 * onCreateView.
	 */
	public Fragment_feed() {
		super();
	}
    ImageView feed,buckets;
    ViewFlipper flipper;
    LayoutInflater inflater;
    ListView list,list2;
    Homefeed_list_adapter adapter,adapter2;
    ArrayList<Home_feed_row_data> entries,entries2;
    ArrayList<Users_info_list> final_entries,final_entries2;
    ProgressDialog progress ;
    LoggedIn_MainActivity parent;
    String email;
    int flag=0;
    /**
     * Set to 1 in onDetach; previous_feed checks it before starting a new task.
     */
    int detached=0;
    /**
     * Built once in onCreateView with number=0; page_url derives every later page from it.
     */
    URI uri=null;
    /**
     * present_feed is the page number shared by both lists; preLast and preLast2 remember the row
     * total at which each list last asked for a page.
     */
    public int preLast=-1,preLast2=-1,present_feed=0,ListAdd1=0,ListAdd2=0;
    /**
     * While true, reaching the end of the first list (or of list2, for the second flag) requests
     * no more pages.
     */
    public boolean stop_calling_feed1=false;
    public boolean stop_calling_feed2=false;
    int button=1;
    /**
     * Holds the initial task and those started by previous_feed, which onDetach may cancel; tasks
     * started by scrolling are not stored here.
     */
    Load_home_feed feed_task;
    String sessionid="";
    GestureDetector detector;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.feed_layout, container, false);
		parent = (LoggedIn_MainActivity) getActivity();
		this.inflater = inflater;
		
		MyApplication appli = (MyApplication) parent.getApplication();
		sessionid = appli.getSessionid();
	    // Requires an arguments Bundle with an "email" entry; that value goes into the query of
	    // every request.
	    email = getArguments().getString("email");
	    feed = (ImageView)rootView.findViewById(R.id.activity_feed_home);
	    buckets = (ImageView)rootView.findViewById(R.id.connection_feed_home);
	    flipper = (ViewFlipper)rootView.findViewById(R.id.flipper_home_feed);
	    
	    progress = new ProgressDialog(getActivity());
        progress.setMessage("Loading Feed ... ");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        // The spinner stays up until update_list, update_list2 or closeprogress cancels it.
        progress.show();

	    buckets.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buckets.setImageResource(R.drawable.ic_connected_color);
		    	feed.setImageResource(R.drawable.ic_feed_ash);
		    	flipper.setInAnimation(AnimationUtils.loadAnimation(parent.getApplicationContext(), R.anim.fade_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(parent.getApplicationContext(), R.anim.fade_out));
				flipper.setDisplayedChild(1);
				// button records which list is showing: 2 for the second flipper child, 1 for the
				// first.
				button=2;
			}
		});
		feed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buckets.setImageResource(R.drawable.ic_connected_ash);
		    	feed.setImageResource(R.drawable.ic_feed_color);
		    	button=1;
		        flipper.setInAnimation(AnimationUtils.loadAnimation(parent.getApplicationContext(), R.anim.fade_in));
				flipper.setOutAnimation(AnimationUtils.loadAnimation(parent.getApplicationContext(), R.anim.fade_out));
				flipper.setDisplayedChild(0);
			}
		});
		
		

		list = (ListView)rootView.findViewById(R.id.home_list_main_feed);
		list2 = (ListView)rootView.findViewById(R.id.home_list_main_feed_2);
		entries=new ArrayList<Home_feed_row_data>();
		final_entries=new ArrayList<Users_info_list>();
		entries2=new ArrayList<Home_feed_row_data>();
		final_entries2=new ArrayList<Users_info_list>();
		
		adapter=new Homefeed_list_adapter(getActivity().getApplicationContext(), inflater, (LoggedIn_MainActivity) getActivity());
		adapter2=new Homefeed_list_adapter(getActivity().getApplicationContext(), inflater, (LoggedIn_MainActivity) getActivity());
	    list.setAdapter(adapter);
	    list2.setAdapter(adapter2);
	    
	    try {
	    	// The five-argument URI constructor quotes illegal characters in the query, so email
	    	// and session id need no manual encoding. present_feed is 0 here, which puts
	    	// "&number=0&" in the query that page_url relies on.
	    	uri = new URI("http","app-backend.example","/home_feed","email="+email+"&privacy=0"
		    		+ "&number="+present_feed+"&s_id="+sessionid, null);
	    } catch (URISyntaxException e) {
			e.printStackTrace();
		}
        
        // If the URI could not be built, no first load is started.
        if (uri != null)
        {
        	feed_task=new Load_home_feed( adapter,getActivity().getApplicationContext(),this);
            feed_task.execute(uri.toASCIIString());
        }
        
        list.setOnScrollListener(new AbsListView.OnScrollListener(){
  	      @Override
  	      public void onScrollStateChanged(AbsListView view, int scrollState) {
  	      }

  	      @Override
  	      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
  	            //what is the bottom item that is visible
  	           int lastInScreen = firstVisibleItem + visibleItemCount;
  	           // The end is reached when the first visible index plus the visible count equals the
  	           // total, e.g. 5 + 5 = 10 of 10 rows.
  	           if((lastInScreen == totalItemCount)&&(!stop_calling_feed1)){
  	        	  
  	               // onScroll fires many times at the same position, so a page is requested only
  	               // when the total differs from the one at the last request: 10 rows trigger one
  	               // load, and the next comes only after rows are added.
  	               if(preLast!=lastInScreen){
  	                 	 	// Advances the shared counter before building the URL, so this request
  	                 	 	// asks for the next page.
  	                 	 	present_feed++;
  	                 	 	new Load_home_feed(adapter,getActivity().getApplicationContext(),Fragment_feed.this).execute(page_url());
  	                        preLast = lastInScreen;//to avoid multiple calls for last item
  	               }
  	           }
  	      }});
        
        list2.setOnScrollListener(new AbsListView.OnScrollListener(){
    	      @Override
    	      public void onScrollStateChanged(AbsListView view, int scrollState) {
    	      }

    	      @Override
    	      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	            //what is the bottom item that is visible
    	           int lastInScreen = firstVisibleItem + visibleItemCount;
    	           // Same end-of-list test as the first list, guarded by stop_calling_feed2 and
    	           // preLast2, with results going to adapter2.
    	           if((lastInScreen == totalItemCount)&&(!stop_calling_feed2)){
    	        	  
    	               if(preLast2!=lastInScreen){
    	                 	 	// Uses the same present_feed counter as the first list, so the two
    	                 	 	// lists draw page numbers from one sequence.
    	                 	 	present_feed++;
    	                 	 	new Load_home_feed(adapter2,getActivity().getApplicationContext(),Fragment_feed.this).execute(page_url());
    	                        preLast2 = lastInScreen;//to avoid multiple calls for last item
    	               }
    	           }
    	      }});
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		parent.settitle_own("Home Feed");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		detached=1;
		// Only a task that has not finished is cancelled; cancel(true) also interrupts its
		// background thread.
		if ((feed_task.getStatus() == AsyncTask.Status.RUNNING)||(feed_task.getStatus() == AsyncTask.Status.PENDING))
        {
            feed_task.cancel(true);
        }
	}

	public void closeprogress()
    {
    	progress.cancel();
    }
    
    /**
     * Closes the spinner and hands the current entries list to the first list's adapter.
     */
    public void update_list()
    {
    	progress.cancel();
    	adapter.upDateEntries(entries);
    }
    public void update_list2()
    {
    	progress.cancel();
    	adapter2.upDateEntries(entries2);
    }
    /**
     * Moves to the next page and loads it into the first list, keeping the task in feed_task. It
     * is skipped once detached, since getActivity() supplies the context.
     */
    public void previous_feed()
    {

    	present_feed++;
    	if (detached!=1)
    	{
    		feed_task=new Load_home_feed(adapter,getActivity().getApplicationContext(),this);
    		feed_task.execute(page_url());
    	}
    }
    // uri holds page 0; later pages ask for present_feed
    String page_url()
    {
    	// Swaps the page-0 number for the current one: with present_feed 3, "&number=0&" becomes
    	// "&number=3&". The surrounding ampersands keep "privacy=0" untouched.
    	return uri.toASCIIString().replace("&number=0&", "&number="+present_feed+"&");
    }
    public void show_net_toast()
    {
    	// Uses the application context, so the toast does not depend on the fragment's view.
    	Toast.makeText(parent.getApplicationContext(), "Unable to reach Servers. Please check your net connectivity and try again.", Toast.LENGTH_LONG).show();
    }
}
