/*
 * Supplies the rows of a chat contact list, each showing a picture, name, unread count, last
 * message and when it was sent. Every bind reads the unread count, and when needed the last
 * message, from the Chat_dbhelper held in chat_db, and caches them on the Users_info_list entry.
 * Tapping a row subtracts that row's unread count from the app-wide chat count, zeroes it in the
 * database, rebinds the list and starts Chat_Activity with the contact's and the logged-in
 * account's details as extras. getView and the click handler both use chat_db, so it must be open
 * while rows bind.
 */
package com.telridex.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telridex.Chat_Activity;
import com.telridex.Chat_message;
import com.telridex.FragmentChat;
import com.telridex.LoggedIn_MainActivity;
import com.telridex.R;
import com.telridex.Users_info_list;
import com.telridex.application.MyApplication;
import com.telridex.dbhelpers.Chat_dbhelper;

import java.util.ArrayList;
import java.util.Date;

public class Chat_ListAdapter extends BaseAdapter {

	private Context 			mContext;
	/**
	 * Starts empty so getCount returns 0 until upDateEntries supplies a list.
	 */
	private ArrayList<Users_info_list> mEntries = new ArrayList<Users_info_list>();
	private LayoutInflater mLayoutInflater;
	LoggedIn_MainActivity activity;
	FragmentChat fc;
	Chat_dbhelper chat_db;

	public Chat_ListAdapter(Context context, LayoutInflater layoutInflater,LoggedIn_MainActivity a,FragmentChat f) {
		mContext = context;
		mLayoutInflater = layoutInflater;
		fc = f;
		activity = a;
		chat_db = new Chat_dbhelper(activity.getApplicationContext(),(MyApplication) activity.getApplication());
	}

	/**
	 * Replaces the helper reference with a new one; call this after close_chat_db and before rows
	 * bind again.
	 */
	public void set_chat_db(){
		chat_db = new Chat_dbhelper(activity.getApplicationContext(),(MyApplication) activity.getApplication());
	}
	
	public void close_chat_db(){
		if(chat_db!=null){
			chat_db.close();
		}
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
		// The position is the id, so ids are not stable when upDateEntries swaps the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {


		RelativeLayout itemView;
		if (convertView == null) {
			itemView = (RelativeLayout) mLayoutInflater.inflate(R.layout.chat_users_list_layout, parent, false);
		} else {
			itemView = (RelativeLayout) convertView;
		}


		final Users_info_list uc = mEntries.get(position);

		ImageView imageView = (ImageView) itemView.findViewById(R.id.listImage);
		TextView titleText = (TextView) itemView.findViewById(R.id.listTitle);
		final TextView noti = (TextView)itemView.findViewById(R.id.chat_row_noti);
		TextView latestmsg = (TextView)itemView.findViewById(R.id.listmessage);
		TextView time = (TextView)itemView.findViewById(R.id.list_time);



		// Re-read on every bind, so the in-memory number always follows the database, not earlier
		// edits.
		uc.number=chat_db.get_noti(uc.email);
		// Captured at bind time so the click handler subtracts the count that was shown, even
		// after uc.number is set to 0.
		final int unread = uc.number;

		if(uc.number>0){
			noti.setText(String.valueOf(uc.number));
			noti.setVisibility(View.VISIBLE);
		}else {
			
				// INVISIBLE keeps the badge's space so the row layout does not shift.
				noti.setVisibility(View.INVISIBLE);
			
		}
		
		// The cached message is used only while it is non-empty and update_list is false; once the
		// database path runs it sets update_list, so every later bind reads the last message
		// again. The time label is written only on the database path.
		if(uc.message.compareTo("")!=0 && uc.update_list==false){
			latestmsg.setText(uc.message);
		}else {
			uc.update_list = true;
			Chat_message msg =chat_db.get_last_msg(uc.email);
			uc.message = msg.getComment();
			latestmsg.setText(uc.message);
			Date d = new Date();
			// Only day of month and month are compared, not year. Minutes below 10 get a leading
			// zero, so minute 7 shows as "07".
			if(d.getDate()==msg.getDate() && d.getMonth()==msg.getMonth()){
				int min = msg.getMinutes();
				String minutes;
				if(min<10){minutes = "0"+min;}else{minutes=String.valueOf(min);}
				time.setText(String.valueOf(msg.getHours())+":"+minutes+" "+msg.getAmpm());
			}else if(msg.getYear()>0){
				time.setText(String.valueOf(msg.getMonth()+1)+"-"+msg.getDate()+"-"+(msg.getYear()+1900));
			}else{
				time.setText("Start Chat");
			}
		}





		if(mEntries.get(position).bits!=null){
			imageView.setImageBitmap(uc.bits);

		}else{
			// Clears the image so a recycled row does not keep the previous contact's bitmap.
			imageView.setImageDrawable(null);
		}

		String title =uc.name;
		titleText.setText(title);


		itemView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {

				MyApplication app = (MyApplication) activity.getApplication();
				// The subtraction happens only while the app count is positive.
				if(app.getChat_noti()>0){
					app.setChat_noti(app.getChat_noti()-unread);
				}
				activity.update_notifications();
				uc.number = 0;
				chat_db.set_noti_tozero(uc.email);
				// Rebinding makes getView read the now-zero count from the database, which hides
				// the badge.
				notifyDataSetChanged();
				Intent myintent =new Intent(activity,Chat_Activity.class);
				myintent.putExtra("email", uc.email);
				myintent.putExtra("name", uc.name);
				myintent.putExtra("special", uc.speciality);
				myintent.putExtra("selfemail", activity.email);
				myintent.putExtra("qb_id", uc.qb_id);
				Log.e("chat_clicked_qbid", uc.qb_id);
				myintent.putExtra("my_name", activity.QB_Username);
				myintent.putExtra("my_pass", activity.QB_Password);
				myintent.putExtra("my_id", activity.QB_Userid);	
				activity.startActivity(myintent);
			}
		});

		return itemView;
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to it show on the next rebind.
	 */
	public void upDateEntries(ArrayList<Users_info_list> entries) {
		mEntries = entries;
		notifyDataSetChanged();
	}
}
