/*
 * Shows connection cards with a photo and the first word of each name. Tapping a card for another
 * user adds a FragmentOthersProfile for that user's email over the frame container, on the back
 * stack. It also pushes the first name onto activity.action_bar_titles and 0 onto
 * activity.nav_position, so the activity can restore the title when the user goes back.
 * update_entries_requested drops a single row by index.
 */
package com.telridex.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telridex.FragmentOthersProfile;
import com.telridex.LoggedIn_MainActivity;
import com.telridex.R;
import com.telridex.Users_info_list;

import java.util.ArrayList;

public class Connections_list_adapter extends BaseAdapter {


	/**
	 * Public and replaced by upDateEntries, so code outside this class may read or change it
	 * directly.
	 */
	public ArrayList<Users_info_list> mEntries = new ArrayList<Users_info_list>();
	private LayoutInflater mLayoutInflater;
	LoggedIn_MainActivity activity;

	Connections_list_adapter adapter;
	Context mContext;

	public Connections_list_adapter(Context context, LayoutInflater layoutInflater, LoggedIn_MainActivity a) {
		mContext = context;
		mLayoutInflater = layoutInflater;
		activity = a;
		adapter = this;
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

	int prev_entries=0;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {


		LinearLayout itemView;
		if (convertView == null) {
			itemView = (LinearLayout) mLayoutInflater.inflate(R.layout.list_row_card_connections, parent, false);
		} else {
			itemView = (LinearLayout) convertView;
		}

		ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView_connections);
		TextView titleText = (TextView) itemView.findViewById(R.id.textView_connections);


		if(mEntries.get(position).bits!=null){
			imageView.setImageBitmap(mEntries.get(position).bits);
		}

		// Only the first space-separated word is shown, so the name "A B" appears as "A". A name
		// without spaces is shown whole.
		final String[] title =mEntries.get(position).name.split(" ");
		titleText.setText(title[0]);

		itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {

				// own profile is not opened from the connections list
				if(activity.email.contains(mEntries.get(position).email)){
				}else{

					Bundle bundle = new Bundle();
					bundle.putString("email", mEntries.get(position).email);  

					Fragment currentFragment = new FragmentOthersProfile(activity);
					currentFragment.setArguments(bundle);

					FragmentManager fragmentManager = activity.getFragmentManager();

					// add rather than replace keeps the current fragment underneath, and
					// addToBackStack lets Back pop the profile.
					fragmentManager.beginTransaction().add(R.id.frame_container, currentFragment).addToBackStack(null).commit();  


					// The title and nav position are pushed here, in step with the back-stack
					// entry just committed.
					activity.action_bar_title.setText(title[0]);
					activity.action_bar_titles.add(title[0]);
					activity.nav_position.add(0);

				}
			}
		});

		return itemView;
	}

	public void upDateEntries(ArrayList<Users_info_list> entries) {
		mEntries = entries;
		notifyDataSetChanged();
	}

	/**
	 * position must be a valid index into mEntries, or remove throws.
	 */
	public void update_entries_requested(int position){
		mEntries.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Shows the given position as a short toast.
	 */
	public void showtoast(int pos){
		Toast.makeText(mContext, String.valueOf(pos), Toast.LENGTH_SHORT).show();
	}
}
