/*
 * Renders one conversation's messages as chat bubbles. Each Chat_message's left flag picks both
 * the bubble colour and the side it sits on: yellow on the left, green on the right. The status
 * line shows the message's status text, or a timestamp when that text is empty. upDateEntries
 * swaps in a new message list and rebinds.
 */
package com.telridex.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telridex.Chat_Activity;
import com.telridex.Chat_message;
import com.telridex.R;

import java.util.ArrayList;
import java.util.List;

public class Chat_array_adapter extends BaseAdapter {



	private ArrayList<Chat_message> mEntries = new ArrayList<Chat_message>();
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	Chat_Activity activity;

	public Chat_array_adapter(Context context, LayoutInflater layoutInflater,Chat_Activity a) {
		mContext = context;
		mLayoutInflater = layoutInflater;
		activity = a;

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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {


		LinearLayout itemView;
		if (convertView == null) {
			itemView = (LinearLayout) mLayoutInflater.inflate(R.layout.chat_activity_listview_layout, parent, false);
		} else {
			itemView = (LinearLayout) convertView;
		}

		RelativeLayout wrapper = (RelativeLayout) itemView.findViewById(R.id.chat_listview_wrapper);
		TextView message = (TextView) itemView.findViewById(R.id.chat_comment);
		// Padding is in pixels and is set on every bind, so recycled views always get it.
		message.setPadding(15,5,15,6);
		Chat_message ct = mEntries.get(position);
		TextView status = (TextView)itemView.findViewById(R.id.chat_comment_status);
		String msg =mEntries.get(position).comment;
		message.setText(msg);
		status.setText(mEntries.get(position).status);
		// An empty status is replaced by month+1, date and year+1900, then two spaces and
		// hours:minutes with the getAmpm text. Minute 5 shows as "05".
		if(mEntries.get(position).status.compareTo("")==0){
			int min = ct.getMinutes();
			String minute;
			if(min<10){
				minute = "0"+min;
			}else{
				minute = String.valueOf(min);
			}
			status.setText(String.valueOf(ct.getMonth()+1)+"-"+ct.getDate()+"-"+(ct.getYear()+1900)+"  "+ct.getHours()+":"+minute+" "+ct.getAmpm());
		}

		// Both statements read the same flag, so a bubble's colour and its side always agree.
		message.setBackgroundResource(mEntries.get(position).left ? R.drawable.bubble_yellow : R.drawable.bubble_green);
		wrapper.setGravity(mEntries.get(position).left ? Gravity.LEFT : Gravity.RIGHT);


		return itemView;
	}

	/**
	 * The cast requires an ArrayList; any other List implementation throws ClassCastException
	 * here.
	 */
	public void upDateEntries(List<Chat_message> entries) {
		mEntries = (ArrayList<Chat_message>) entries;
		notifyDataSetChanged();
	}
}
