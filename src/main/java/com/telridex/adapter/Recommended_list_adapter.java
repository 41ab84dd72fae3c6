/*
 * Backs a list of recommended users, one card row per entry, showing the name, the speciality and
 * a connect button. Tapping the button highlights it at once. It then sends an accept request if
 * the entry's isrequest flag is set, and a new connection request otherwise. Tapping the row opens
 * that user's profile. The session id is read once from the application in the constructor and
 * appended to every request URL. Entries are swapped wholesale by upDateEntries or dropped one at
 * a time by update_entries_requested, and each is followed by notifyDataSetChanged so the list
 * redraws.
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

import java.util.ArrayList;

public class Recommended_list_adapter extends BaseAdapter {
    /**
     * Filled from MyApplication in the constructor; it holds "" only before that assignment.
     */
    public String sessionid="";

    LoggedIn_MainActivity activity;
    public ArrayList<Users_info_list> mEntries = new ArrayList<Users_info_list>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;



    /**
     * The hub's application must be a MyApplication, or the cast throws ClassCastException before
     * the session id is read.
     */
    public Recommended_list_adapter(Context context, LayoutInflater layoutinflator, LoggedIn_MainActivity hub) {
        this.mContext = context;
        this.mLayoutInflater = layoutinflator;
        this.activity = hub;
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
        // The ID is just the index, so it shifts after a removal: once entry 0 is removed, the
        // former entry 1 reports ID 0.
        return position;
    }




    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FrameLayout itemView;
        // A recycled row keeps its earlier images and listeners, which is why every image, text
        // and listener is set again below.
        if(convertView==null)
            itemView = (FrameLayout)mLayoutInflater.inflate(R.layout.list_row_card_recommended, parent, false);
        else
            itemView = (FrameLayout) convertView;

        final TextView titleText = (TextView) itemView.findViewById(R.id.recommended_name);
        final TextView descriptionText = (TextView) itemView.findViewById(R.id.recommended_description);



        final ImageView connect_button=(ImageView)itemView.findViewById(R.id.recommended_connect_button);
        // Both images are reset to the grey, unselected pair on each bind, so a recycled row never
        // shows the highlight left by a tap on another user.
        final ImageView connect_button_back=(ImageView)itemView.findViewById(R.id.green_accept_image_recommended);

        //To set back

        connect_button_back.setImageResource(R.drawable.round_ash_bordered_circle);

        //To set front
        connect_button.setImageResource(R.drawable.ic_connections1);





        // The highlight appears as soon as the tap happens, before any reply. The listener is
        // replaced on every bind, so it uses the position this row was last bound to.
        connect_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect_button_back.setImageResource(R.drawable.round_lime_bordered_circle);
                connect_button.setImageResource(R.drawable.ic_connections);


                // When isrequest is true the other user already asked, so the accept URL is used,
                // carrying privacy=0. When it is false, a fresh connection request is sent. Both
                // pass this adapter and the position to Send_accept_request.
                if(mEntries.get(position).isrequest){

                    //Send accept request to database.

                    new Send_accept_request(Recommended_list_adapter.this,activity.getApplicationContext(),position).execute("http://backend.example//accept_request?otheremail="+mEntries.get(position).email+"&selfemail="+
                            activity.email+"&privacy=0&s_id="+sessionid);


                }
                else{
                    //Send connection request
                    new Send_accept_request(Recommended_list_adapter.this,activity.getApplicationContext(),position).execute("http://backend.example//connect_request?otheremail="+mEntries.get(position).email+"&selfemail="+
                            activity.email+"&s_id="+sessionid);


                }

            }
        });




      String title = mEntries.get(position).name;
      titleText.setText(title);

        // Spaces become commas, so "java android ui" shows as "java,android,ui".
        String description = mEntries.get(position).speciality.replaceAll(" ",",");

        // Spaces are already commas at this point, so this only blanks text made of other
        // whitespace, such as a lone tab.
        if (description.trim().length() == 0) {
            description = "";
        }
        descriptionText.setText(description);

        // The profile fragment gets the user's email. It is added over frame_container, not
        // swapped in, and placed on the back stack. The title is then pushed onto
        // action_bar_titles and 0 onto nav_position, together, so those two lists grow in step.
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
     * Keeps the caller's list object itself, so later edits the caller makes to it appear on the
     * next redraw.
     */
    public void upDateEntries(ArrayList<Users_info_list> entries) {
        mEntries = entries;
        notifyDataSetChanged();
    }

    /**
     * Removes by index, and an out-of-range index throws IndexOutOfBoundsException. Later rows
     * shift down, for example removing 2 from five entries turns the old rows 3 and 4 into 2 and
     * 3.
     */
    public void update_entries_requested(int position){

        mEntries.remove(position);

        notifyDataSetChanged();
    }


}
