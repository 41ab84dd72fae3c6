/*
 * Shows mixed search results, users and groups, in one shared row layout. The entry's type picks
 * the branch. User rows show skills and a connection label, and a status string decides whether
 * the action button sends an accept, sends a connect or is disabled. Group rows hide the user-only
 * views and open a group details screen. After a request, update_entries_requested advances the
 * stored status of that entry in place rather than removing it, and the redraw then shows the new
 * label and a disabled button.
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

import com.telridex.Data_from_search;
import com.telridex.FragmentOthersProfile;
import com.telridex.Group_details_fragment;
import com.telridex.LoggedIn_MainActivity;
import com.telridex.R;

import java.util.ArrayList;

public class Search_list_adapter extends BaseAdapter {
    LoggedIn_MainActivity activity;
    /**
     * Public and replaced by reference in upDateEntries, so it is the same object the caller
     * passed in.
     */
    public ArrayList<Data_from_search> mEntries = new ArrayList<Data_from_search>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;


    public Search_list_adapter(Context context, LayoutInflater layoutinflator, LoggedIn_MainActivity hub) {
        this.mContext = context;
        this.mLayoutInflater = layoutinflator;
        this.activity = hub;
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
            itemView = (FrameLayout)mLayoutInflater.inflate(R.layout.groups_list_row, parent, false);
        else
            itemView = (FrameLayout) convertView;
        // Users and groups share one layout, so each branch sets the visibility of every shared
        // view. Without that, a recycled row could keep the other kind's look.
        final ImageView imageView = (ImageView) itemView.findViewById(R.id.requests_listImage_groups);

        final TextView titleText = (TextView) itemView.findViewById(R.id.requests_listTitle_groups);
        final TextView descriptionText = (TextView) itemView.findViewById(R.id.requests_description_groups);
        final TextView connection_type = (TextView) itemView.findViewById(R.id.status_of_connection_groups);

        final ImageView circle =(ImageView)itemView.findViewById(R.id.green_accept_image_groups);
        final ImageView accept_button=(ImageView)itemView.findViewById(R.id.accept_button_requests_groups);
        final TextView static_desc=(TextView) itemView.findViewById(R.id.requests_description_static_groups);


        // Any type string containing "user" takes the user branch; every other value, null aside,
        // is handled as a group.
        if(mEntries.get(position).type.contains("user")) {

            circle.setVisibility(View.VISIBLE);
            accept_button.setVisibility(View.VISIBLE);

            accept_button.setClickable(true);
            circle.setClickable(false);
            imageView.setVisibility(View.VISIBLE);

            connection_type.setVisibility(View.VISIBLE);
            static_desc.setText("Skills :");


            String title = mEntries.get(position).name;
            titleText.setText(title);

            // Skills are shown with spaces turned into commas. A null skill would throw
            // NullPointerException here.
            String description = mEntries.get(position).skill.replaceAll(" ", ",");

            descriptionText.setText(description);

            String status_string=mEntries.get(position).connection;


            // Statuses are tested with contains in this order, and the first match wins. The
            // spelling "recieved" must match the stored value. Any other status, including an
            // empty one, falls to the Connect branch.
            if (status_string.contains("connected")) {
                connection_type.setText("connection");
                accept_button.setImageResource(R.drawable.ic_connected_color);
                // Connected and sent rows get no new listener here and are only marked
                // non-clickable, so the user sees a status instead of an action.
                accept_button.setClickable(false);
            } else if (status_string.contains("sent")) {
                connection_type.setText("request sent");
                accept_button.setImageResource(R.drawable.ic_connections);

                accept_button.setClickable(false);


            } else if (status_string.contains("recieved")) {
                connection_type.setText("request recieved");
                // A received request is accepted straight from the search row, passing this
                // adapter and the bound position.
                accept_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //Send accept request to database.

                    new Send_accept_request_search(Search_list_adapter.this,activity.getApplicationContext(),position).execute("http://backend.example/accept_request?otheremail="+mEntries.get(position).email+"&selfemail="+
                            activity.email+"&privacy=0");


                    }
                });

            }


            else {
                connection_type.setText("Connect");
                // A row with no known status sends a fresh connection request for that user.
                accept_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //Send connection request

                        new Send_accept_request_search(Search_list_adapter.this, activity.getApplicationContext(), position).execute("http://backend.example/connect_request?otheremail=" + mEntries.get(position).email + "&selfemail=" +
                                activity.email);
                    }
                });
            }


            // Same profile navigation as the other adapters, but it pushes 6 onto nav_position
            // where they push 0.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle args = new Bundle();
                    args.putString("email", mEntries.get(position).email);
                    Fragment fragment = new FragmentOthersProfile(activity);
                    fragment.setArguments(args);

                    //Inserting fragment in correct container.
                    FragmentManager fragmentManager = activity.getFragmentManager();
                    fragmentManager.beginTransaction().add(R.id.frame_container, fragment).addToBackStack(null).commit();
                    activity.action_bar_title.setText("PROFILE");
                    activity.action_bar_titles.add("PROFILE");
                    activity.nav_position.add(6);
                }
            });


        }
        else{
            // INVISIBLE rather than GONE, so the hidden picture and button still keep their space
            // and group rows line up with user rows.
            circle.setVisibility(View.INVISIBLE);
            accept_button.setVisibility(View.INVISIBLE);

            accept_button.setClickable(false);
            circle.setClickable(false);
            imageView.setVisibility(View.INVISIBLE);

            descriptionText.setText("Group");

            static_desc.setText("Type :");

            String title = mEntries.get(position).name;
            titleText.setText(title);

            connection_type.setVisibility(View.INVISIBLE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle args = new Bundle();
                    //Here email means that of person who clicked.i.e of own.
                    args.putString("email", activity.email);
                    // The group is identified to Group_details_fragment by its name alone. That
                    // name also becomes the action bar title instead of a fixed label.
                    args.putString("name", mEntries.get(position).name);

                    Fragment fragment = new Group_details_fragment(activity);
                    fragment.setArguments(args);

                    //Inserting fragment in correct container.
                    FragmentManager fragmentManager = activity.getFragmentManager();
                    fragmentManager.beginTransaction().add(R.id.frame_container, fragment).addToBackStack(null).commit();
                    activity.action_bar_title.setText(mEntries.get(position).name);
                    activity.action_bar_titles.add(mEntries.get(position).name);
                    activity.nav_position.add(6);

                }
            });


        }

        return itemView;
    }

    /**
     * Keeps the caller's list object and redraws at once.
     */
    public void upDateEntries(ArrayList<Data_from_search> entries) {
        mEntries = entries;
        notifyDataSetChanged();
    }

    /**
     * Moves the status forward instead of removing the entry. "recieved" becomes "connected", and
     * anything else, for example an empty status from a Connect row, becomes "sent". The redraw
     * then shows "connection" or "request sent" with the button disabled.
     */
    public void update_entries_requested(int position){

        if (mEntries.get(position).connection.contains("recieved")) {
            mEntries.get(position).connection="connected";
        }
        else {
            mEntries.get(position).connection="sent";
        }

        notifyDataSetChanged();
    }


}
