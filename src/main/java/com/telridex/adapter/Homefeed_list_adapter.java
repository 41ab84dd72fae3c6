/*
 * Supplies home-feed rows to a list view. The rows come from the Home_feed_row_data list passed to
 * upDateEntries, and each row shows the description, the actor's email and the time. Views are
 * recycled through convertView, so each call to getView fills every field again.
 */
package com.telridex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telridex.Home_feed_row_data;
import com.telridex.LoggedIn_MainActivity;
import com.telridex.R;

import java.util.ArrayList;

public class Homefeed_list_adapter extends BaseAdapter {

	LoggedIn_MainActivity activity;
	/**
	 * Starts empty, so the list shows no rows until upDateEntries is called.
	 */
	ArrayList<Home_feed_row_data> mEntries = new ArrayList<Home_feed_row_data>();
	private Context mContext;
	private LayoutInflater mLayoutInflater;

	public Homefeed_list_adapter(Context context, LayoutInflater layoutInflater, LoggedIn_MainActivity a) {
		this.mContext = context;
		this.mLayoutInflater = layoutInflater;
		this.activity = a;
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
		// The id is the position, so it changes when entries are replaced or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view keeps the old row's text until the three setText calls below overwrite
		// it.
		View itemView = convertView;
		if (itemView == null)
			itemView = mLayoutInflater.inflate(R.layout.home_feed_row, parent, false);
		Home_feed_row_data row = mEntries.get(position);
		((TextView) itemView.findViewById(R.id.home_feed_description)).setText(row.description);
		((TextView) itemView.findViewById(R.id.home_feed_who)).setText(row.who_email);
		((TextView) itemView.findViewById(R.id.home_feed_time)).setText(row.whom_time);
		return itemView;
	}

	public void upDateEntries(ArrayList<Home_feed_row_data> entries) {
		// Holds the caller's list itself, not a copy; later changes the caller makes to it appear
		// only after another notifyDataSetChanged.
		mEntries = entries;
		notifyDataSetChanged();
	}
}
