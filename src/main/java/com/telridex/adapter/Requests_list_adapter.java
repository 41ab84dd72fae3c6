/*
 * Backs the list of incoming connection requests, each row showing a picture, name, speciality and
 * accept and reject buttons. Accept highlights its button and sends two requests: one accepts the
 * connection and one raises a new-connection count. Reject sends a single reject request tagged
 * "reject". Resolving an entry goes through update_entries_requested. On accept it saves the user
 * to the local connections store, then it removes the row, lowers the pending-request counter held
 * by MyApplication and asks the activity to refresh its notifications. The session id is read once
 * at construction and sent with every request.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telridex.FragmentOthersProfile;
import com.telridex.LoggedIn_MainActivity;
import com.telridex.R;
import com.telridex.Users_info_list;
import com.telridex.application.MyApplication;
import com.telridex.dbhelpers.Connections_dbhelper;

import java.util.ArrayList;

public class Requests_list_adapter extends BaseAdapter {
    public String sessionid="";

    LoggedIn_MainActivity activity;
    private ArrayList<Users_info_list> mEntries = new ArrayList<Users_info_list>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Supplied by the caller; update_entries_requested writes accepted users into it.
     */
    Connections_dbhelper conn_db_helper;



    public Requests_list_adapter(Context context, LayoutInflater layoutinflator, LoggedIn_MainActivity hub, Connections_dbhelper conn_helper) {
        this.mContext = context;
        this.mLayoutInflater = layoutinflator;
        this.activity = hub;
        this.conn_db_helper=conn_helper;
        // The activity's application must be a MyApplication for this cast to succeed.
        MyApplication app = (MyApplication) activity.getApplication();
        sessionid=app.getSessionid();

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
        FrameLayout itemView;
        if(convertView==null)
            itemView = (FrameLayout)mLayoutInflater.inflate(R.layout.requests_list_item_layout, parent, false);
        else
            itemView = (FrameLayout) convertView;
        ImageView imageView = (ImageView) itemView.findViewById(R.id.requests_listImage);

        final TextView titleText = (TextView) itemView.findViewById(R.id.requests_listTitle);
        final TextView descriptionText = (TextView) itemView.findViewById(R.id.requests_description);

        // A null bitmap falls back to the launcher icon. Setting one or the other on every bind
        // stops a recycled row from keeping the previous user's picture.
        if(mEntries.get(position).bits!=null) {
            imageView.setImageBitmap(mEntries.get(position).bits);
        }
        else {
            imageView.setImageResource(R.drawable.ic_launcher);
        }

        final  ImageView acc_back =(ImageView) itemView.findViewById(R.id.green_accept_image);
        final ImageView acc_tick = (ImageView) itemView.findViewById(R.id.accept_button_requests);
        final  ImageView rej_back =(ImageView) itemView.findViewById(R.id.ash_reject_image);
        final ImageView rej_cross = (ImageView) itemView.findViewById(R.id.reject_button_requests);
        // The grey backgrounds and the plain accept icon are restored on each bind, clearing any
        // highlight from an earlier tap.
        acc_back.setImageResource(R.drawable.round_ash_bordered_circle);
        acc_tick.setImageResource(R.drawable.ic_connections1);
        rej_back.setImageResource(R.drawable.round_ash_bordered_circle);

        // Two requests start on one tap. The first carries the "accept" tag and privacy=0. The
        // second raises the new-connection number for the pair. Both get this adapter and the
        // bound position.
        acc_tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acc_back.setImageResource(R.drawable.round_lime_bordered_circle);
                acc_tick.setImageResource(R.drawable.ic_connections);

                new Send_accept_requester(Requests_list_adapter.this, activity.getApplicationContext(), position,"accept").execute("http://backend.example/accept_request?otheremail="+mEntries.get(position).email+"&selfemail="+
                        activity.email+"&privacy=0&s_id="+sessionid);


                new Send_accept_requester_number(Requests_list_adapter.this, activity.getApplicationContext(), position).execute("http://backend.example/Increase_new_connection_number?otheremail="+mEntries.get(position).email+"&email="+
                        activity.email+"&s_id="+sessionid);


            }
        });

        // update_entries_requested stores a connection only when the type contains "accept", so
        // the "reject" tag skips the local insert and only removes the row.
        rej_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Send_accept_requester(Requests_list_adapter.this, activity.getApplicationContext(), position,"reject").execute("http://backend.example/Reject_connect_request?otheremail="+mEntries.get(position).email+"&selfemail="+
                        activity.email+"&privacy=0&s_id="+sessionid);

                rej_back.setImageResource(R.drawable.round_lime_bordered_circle);
                rej_cross.setImageResource(R.drawable.cross_mark_color);


            }
        });



        String title = mEntries.get(position).name;
        titleText.setText(title);

        // Spaces become commas, for example "design print" shows as "design,print".
        String description = mEntries.get(position).speciality.replaceAll(" ",",");

        // Spaces are gone after the replace, so only text made of other whitespace, such as a tab,
        // is blanked here.
        if (description.trim().length() == 0) {
            description = "";
        }
        descriptionText.setText(description);

        // Opens the tapped user's profile on the back stack and pushes "PROFILE" and nav position
        // 0, keeping the activity's two lists the same length.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle args = new Bundle();
                args.putString("email",mEntries.get(position).email);
                Fragment fragment=new FragmentOthersProfile(activity);
                fragment.setArguments(args);

                //Inserting fragment in correct container.
                FragmentManager fragmentManager = activity.getFragmentManager();
                fragmentManager.beginTransaction().add(R.id.frame_container,  fragment).addToBackStack(null).commit();
                activity.action_bar_title.setText("PROFILE");
                activity.action_bar_titles.add("PROFILE");
                activity.nav_position.add(0);
            }
        });



        return itemView;
    }

    /**
     * Holds the caller's list object itself, not a copy.
     */
    public void upDateEntries(ArrayList<Users_info_list> entries) {
        mEntries = entries;
        notifyDataSetChanged();
    }

    public void update_entries_requested(int position, String req_type){
        // The entry is read before removal, because remove shifts every later index down by one.
        Users_info_list uc=mEntries.get(position);
       // The match uses contains, so any type holding "accept" counts. The stored row gets email,
       // name, skills, qb_id and a fixed "0".
       if(req_type.contains("accept")){
           conn_db_helper.insert_connections(
                   uc.email,
                   uc.name,
                   uc.skills,
                   uc.qb_id,
                   "0"
           );
       }
        mEntries.remove(position);
        MyApplication app = (MyApplication) activity.getApplication();
        // The counter is floored at zero, so 3 becomes 2 but 0 stays 0.
        if(app.getReq_noti()>0){
            app.setReq_noti(app.getReq_noti()-1);
        }
        // Runs after the counter change so the activity reads the lowered value; the list then
        // redraws without the removed row.
        activity.update_notifications();
        notifyDataSetChanged();
    }


}
