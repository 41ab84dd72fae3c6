/*
 * Binds event invitation rows and sends the user's accept or reject answer. Each row parses the
 * event's start and end strings and shows them in the device time zone as a 12-hour range, with
 * the date and the zone name. The Accept and Reject buttons build a GET query from the event's
 * fields, each URL-encoded by enc, plus the session id. The query runs through
 * Send_accept_reject_event, which is given this adapter and the row position.
 * update_entries_requested then removes the answered row, lowers the app-wide event request count,
 * refreshes the activity's notifications and hands the list to the fragment.
 */
package com.telridex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telridex.FragmentEventRequests;
import com.telridex.Item;
import com.telridex.LoggedIn_MainActivity;
import com.telridex.R;
import com.telridex.application.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Event_requests_adapter extends BaseAdapter {


	private ArrayList<Item> mEntries = new ArrayList<Item>();
	/**
	 * Read once at construction, so a session id that changes later is not picked up by this
	 * adapter.
	 */
	public String sessionid="";
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	LoggedIn_MainActivity activity;

	FragmentEventRequests fragmenteventrequests;

	public Event_requests_adapter(Context context, LayoutInflater layoutInflater,LoggedIn_MainActivity a,FragmentEventRequests h) {
		mContext = context;
		mLayoutInflater = layoutInflater;
		fragmenteventrequests = h;
		activity = a;
		MyApplication app = (MyApplication) activity.getApplication();
		sessionid = app.getSessionid();
	}

	@Override
	public int getCount() {
		return mEntries.size();
	}

	@Override
	public Object getItem(int position) {
		return mEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {


		RelativeLayout itemView;
		if (convertView == null) {
			itemView = (RelativeLayout) mLayoutInflater.inflate(R.layout.event_request_cell_layout, parent, false);
		} else {
			itemView = (RelativeLayout) convertView;
		}

		TextView creator_name = (TextView)itemView.findViewById(R.id.creator_name);
		TextView timezone = (TextView)itemView.findViewById(R.id.event_timezone);
		TextView creator_designation = (TextView)itemView.findViewById(R.id.creator_designation);
		ImageView creator_image = (ImageView) itemView.findViewById(R.id.imageView_creator);
		TextView date = (TextView)itemView.findViewById(R.id.event_date);
		TextView name = (TextView)itemView.findViewById(R.id.event_name);
		TextView place = (TextView)itemView.findViewById(R.id.event_place);
		TextView time = (TextView)itemView.findViewById(R.id.event_time);
		
		final Button reject = (Button)itemView.findViewById(R.id.reject_event_request);
		// Reset to transparent on every bind because a recycled row may still have the green set
		// by an earlier tap.
		reject.setBackgroundColor(activity.getResources().getColor(R.color.transperent));
		
		final Button accept = (Button)itemView.findViewById(R.id.accept_event_request);
		accept.setBackgroundColor(activity.getResources().getColor(R.color.transperent));


		final Item it = mEntries.get(position);

		if(it.getBits()!=null){
			creator_image.setImageBitmap(it.getBits());
		}
		
		name.setText("Event Name: "+it.getevent_name());
		
		
		// Locale.US makes the month abbreviations parse as English whatever the device language
		// is. The pattern expects a numeric zone offset after the time.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss Z", Locale.US);
		String fromt = it.getFromt();
		String tot = it.getTot();

		Date dtfr = null,dtto = null;
		try {
			dtfr = sdf.parse(fromt);
		} catch (ParseException e) { }
		
		try {
			dtto = sdf.parse(tot);
		} catch (ParseException e) { e.printStackTrace();
		}

		// show the event times in the device's time zone
		TimeZone tz = Calendar.getInstance().getTimeZone();
		// Splitting the formatted text on spaces gives date, time and offset. Index 0 is used as
		// the date and index 1 as the time.
		DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss Z");
		formatter.setTimeZone(TimeZone.getTimeZone(tz.getID()));
		String[] fromtime = formatter.format(dtfr).toString().split(" ");
		String[] totime = formatter.format(dtto).toString().split(" ");
	

		
		creator_designation.setText(it.getDesignation());
		creator_name.setText(it.getEvent_by());
		
		place.setText("At :" +it.getPlace());

		// convert 24-hour times to 12-hour with AM/PM
		String[] from_parts = fromtime[1].split(":");
		int from_hour = Integer.parseInt(from_parts[0]);
		int from_minute = Integer.parseInt(from_parts[1]);
		String ampm = "";
		// Traces: hour 14 becomes "02" PM, 12 stays "12" PM, 9 keeps its zero-padded "09" with AM,
		// and 0 stays "00" with AM. Minutes are kept as the formatted two-digit text.
		if(from_hour>=0 && from_hour<12 ){
			ampm = "AM";
		}else if(from_hour>=12 && from_hour<=23){
			if(from_hour!=12){ from_hour = from_hour-12; }
			ampm = "PM";
			if(from_hour<10){
				from_parts[0] ="0"+String.valueOf(from_hour);
			}else{
				from_parts[0] =String.valueOf(from_hour);
			}

		}

		// The end time goes through the same conversion as the start time.
		String[] to_parts = totime[1].split(":");
		int to_hour = Integer.parseInt(to_parts[0]);
		int to_minute = Integer.parseInt(to_parts[1]);
		String ampmi = "";
		if(to_hour>=0 && to_hour<12 ){
			ampmi = "AM";
		}else if(to_hour>=12 && to_hour<=23){
			if(to_hour!=12){ to_hour = to_hour-12; }
			if(to_hour<10){
				to_parts[0] ="0"+String.valueOf(to_hour);
			}else{
				to_parts[0] =String.valueOf(to_hour);
			}
			ampmi = "PM";

		}

		time.setText("Time: "+from_parts[0]+":"+from_parts[1]+" "+ampm+" - "+to_parts[0]+":"+to_parts[1]+" "+ampmi);
		// getDisplayName gives the long, localized name of the device's default zone.
		timezone.setText("Time Zone: "+tz.getDisplayName());
		date.setText("Date: "+fromtime[0]);
		
		reject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The event time text must contain " - " between start and end, since both halves
				// go into the query.
				String[] fromto = it.getevent_time().split(" - ");
				URI uri = null;
				{
	
					try {
						// Every value passes through enc, so spaces and reserved characters such
						// as & cannot break the query.
						uri = new URI("http://events-backend.example/Reject_event_request?" +
								"email=" + enc(activity.email) + "&date=" + enc(it.getDate()) +
								"&description="		+ enc(it.getDescription()) +
								"&event_by="	+ enc(it.getEmail()) +
								"&event_name="		+ enc(it.getevent_name()) +
								"&month="	+ enc(it.getMonth()) +
								"&from="	+ enc(fromto[0]) +
								"&place="	+ enc(it.getPlace()) +
								"&to="	+ enc(fromto[1]) +
								"&type="		+ enc(it.getType()) +
								"&year="	+ enc(it.getYear()) +
								"&s_id="	+ enc(sessionid)); 
					} catch (Exception e) { }
				}

				// toASCIIString percent-escapes any non-ASCII characters left in the URI before it
				// goes to the task.
				new Send_accept_reject_event(Event_requests_adapter.this,mContext,position).execute(uri.toASCIIString());
				// The button turns green at once as feedback, before the task finishes.
				reject.setBackgroundColor(activity.getResources().getColor(R.color.new_green));
			}
		});
		
		accept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String[] fromto = it.getevent_time().split(" - ");
				URI uri = null;
				{
	
					try {
						uri = new URI("http://events-backend.example/Accept_event_request?" +
								"email=" + enc(activity.email) + "&date=" + enc(it.getDate()) +
								"&description="		+ enc(it.getDescription()) +
								"&event_by="	+ enc(it.getEmail()) +
								"&event_name="		+ enc(it.getevent_name()) +
								"&month="	+ enc(it.getMonth()) +
								"&from="	+ enc(fromto[0]) +
								"&place="	+ enc(it.getPlace()) +
								"&to="	+ enc(fromto[1]) +
								"&type="		+ enc(it.getType()) +
								"&year="	+ enc(it.getYear()) +
								"&s_id="	+ enc(sessionid)); 
					} catch (Exception e) { }
				}

				// Same request path as Reject, only the endpoint differs.
				new Send_accept_reject_event(Event_requests_adapter.this,mContext,position).execute(uri.toASCIIString());
				accept.setBackgroundColor(activity.getResources().getColor(R.color.new_green));
				
			}
		});

		return itemView;
	}

	public void upDateEntries(ArrayList<Item> entries) {
		mEntries = entries;
		notifyDataSetChanged();
	}

	/**
	 * String.valueOf turns null into the text "null". UTF-8 is always supported, so the
	 * empty-string branch is not reached in practice. Example: "a b&c" encodes to "a+b%26c".
	 */
	private static String enc(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * position must still index the answered row when this runs. The count is only decreased while
	 * it is above zero, so it never goes negative.
	 */
	public void update_entries_requested(int position,String jd){
	
		mEntries.remove(position);
		MyApplication app = (MyApplication) activity.getApplication();
		if(app.getEvent_req_noti()>0){
			app.setEvent_req_noti(app.getEvent_req_noti()-1);
		}
		activity.update_notifications();
		
		// The fragment receives the same list object this adapter holds, not a copy.
		fragmenteventrequests.setList_total(mEntries);
		notifyDataSetChanged();
	}
}
