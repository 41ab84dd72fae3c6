/*
 * Shows the chat sound, vault and logout toggles on the signed-in user's settings screen. Chat
 * sound is written straight to MyApplication, while the vault toggle only changes
 * parent_activity.vault_functionality until save sends it to the server through a Save_settings
 * task. closeprogressdialog and show_net_toast are this fragment's public hooks. Logout clears the
 * stored login flag, ends the chat session and signs out; on success it opens Start_Activity,
 * broadcasts a logout action and finishes the hosting activity.
 */
package com.telridex;

import android.app.ActivityOptions;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.telridex.application.MyApplication;
import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.result.Result;
import com.quickblox.module.chat.QBChatService;
import com.quickblox.module.users.QBUsers;

public class FragmentSettings extends Fragment{
	String email = "";
	ToggleButton logout;
	ToggleButton chat_sound;
	ProgressDialog progress;
	Button save;
	ToggleButton vault;
	private String[] state = {"Anywhere", "My Connections", "Proximity"};
	LoggedIn_MainActivity parent_activity;
	
	public FragmentSettings(LoggedIn_MainActivity activity){
		this.parent_activity = activity;
	}
	
	public FragmentSettings(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
        View rootView = inflater.inflate(R.layout.fragment_settings_layout,container, false);
        // The host is always taken from getActivity here, which replaces any activity passed to
        // the constructor.
        this.parent_activity = (LoggedIn_MainActivity)getActivity();
        // Removes the host's info button handler while this screen is built.
        parent_activity.info_button.setOnClickListener(null);
        this.progress = new ProgressDialog(getActivity()); 
        progress.setMessage("Loading...");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        
        this.logout  = (ToggleButton)rootView.findViewById(R.id.logout_button);
        this.chat_sound = (ToggleButton)rootView.findViewById(R.id.chat_sound_button);
        
        // The toggles show their state by which side the text sits on: on means right gravity with
        // 5 px right padding, off means left gravity with 5 px left padding.
        this.chat_sound.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        this.chat_sound.setPadding(0, 0, 5, 0);
        this.chat_sound.setChecked(((MyApplication)parent_activity.getApplication()).isChat_sound());
        
        this.save = (Button)rootView.findViewById(R.id.Settings_savebutton);
        this.vault = (ToggleButton)rootView.findViewById(R.id.vault_toggle);
        // The arguments bundle must hold "email", which is sent along when settings are saved.
        this.email = getArguments().getString("email");
        final MyApplication app = (MyApplication)parent_activity.getApplication();
        
        this.chat_sound.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(chat_sound.isChecked()){
					chat_sound.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					chat_sound.setPadding(0, 0, 5, 0);
					app.setChat_sound(true);
				}
				else{
					chat_sound.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					chat_sound.setPadding(5, 0, 0, 0);
					app.setChat_sound(false);
				}
			}
        });
        
        this.logout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The logout toggle switches to the on layout as soon as logout starts.
				logout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				logout.setPadding(0, 0, 5, 0);
		        progress.setMessage("Logging out ... ");
		        progress.show();
		        final Intent myIntent = new Intent(getActivity().getApplicationContext(),Start_Activity.class);
		        myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The stored loggedin flag is set to false before sign-out, so it stays false even
                // when signOut reports failure.
                SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE); 
    			SharedPreferences.Editor editor1 = prefs.edit(); 
    			editor1.putBoolean("loggedin", false); 
    			editor1.commit();
    			
		        // false when the chat is not connected: the sign-out goes on either way
		        QBChatService.getInstance().logout();
						// On success the login screen is started with FLAG_ACTIVITY_SINGLE_TOP,
						// using a slide animation only from Jelly Bean on, where ActivityOptions
						// exists. Both branches then broadcast the logout action and finish the
						// host.
						QBUsers.signOut(new QBCallbackImpl(){
							@Override
							public void onComplete(Result result){
								 if (result.isSuccess()) {
									 progress.cancel();	
								     if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
								        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getActivity().getApplicationContext(), R.anim.slide_in_left_to_right,R.anim.slide_out_left_to_right).toBundle();	
										startActivity(myIntent,bndlanimation);
										Intent broadcastIntent = new Intent();
										broadcastIntent.setAction("com.package.ACTION_LOGOUT");
										parent_activity.sendBroadcast(broadcastIntent);
										getActivity().finish();
										}
								     else{
								    	 startActivity(myIntent);
								    	 Intent broadcastIntent = new Intent();
								    		broadcastIntent.setAction("com.package.ACTION_LOGOUT");
								    		parent_activity.sendBroadcast(broadcastIntent);
								    		getActivity().finish();
								     	}		
								 }
								 else{
									 progress.cancel();
									 Toast.makeText(parent_activity.getApplicationContext(),"Unable to logout...try again", Toast.LENGTH_SHORT).show();
								 }
							}
						});
			}
        });
        
        // The vault toggle starts from the host's vault_functionality: 0 means off, any other
        // value means on.
        if(parent_activity.vault_functionality == 0){
        	vault.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        	vault.setPadding(5, 0, 0, 0);
        	vault.setChecked(false);
        }
        else{
        	vault.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    		vault.setPadding(0, 0, 5, 0);
    		vault.setChecked(true);
        }
        
        vault.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(vault.isChecked()){
					vault.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					vault.setPadding(0, 0, 5, 0);
					// Only the host's field changes here; the server receives the value when save
					// is pressed.
					parent_activity.vault_functionality = 1;
				}
				else{
					vault.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					vault.setPadding(5, 0, 0, 0);
					parent_activity.vault_functionality = 0;
				}	
			}	
        });
        
        this.save.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				progress.setMessage("Saving ... ");
				progress.show();
				String vault_status;
				// The flag is sent as "yes" or "no", and the progress dialog stays up until
				// closeprogressdialog is called.
				if(parent_activity.vault_functionality == 0){vault_status="no";}else{vault_status = "yes";}
				Save_settings send = new Save_settings(getActivity().getApplicationContext(), FragmentSettings.this);
				send.execute("http://app-backend.example//save_settings?email="+email+"&vault="+vault_status);
			}
        	
        });
        
        return rootView;	
	}
	
	public void closeprogressdialog(){
		progress.cancel();
	}
	
	public void show_net_toast(){
		Toast.makeText(parent_activity.getApplicationContext(), "Unable to reach servers. Please check connectivity and try again.",Toast.LENGTH_LONG).show();
	}
}
