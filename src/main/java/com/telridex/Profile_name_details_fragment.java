/*
 * Copies the profile's current name, position and location into three fields and refuses to save
 * while any is empty. A save shows a dialog until Profile_name_details calls displayresults with
 * the backend reply.
 */
package com.telridex;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Opened from the pencil on the user's own profile: edits name, position and location, saves them
 * at the backend through Profile_name_details and, once saved, shows them on that profile.
 */
public class Profile_name_details_fragment extends Fragment {

	EditText name_et, position_et, location_et;
	Button save;
	ProgressDialog progress;
	String email;
	// set by Profile_name_details once the backend has replied
	boolean backend_replied = false;
	LoggedIn_MainActivity parent;
	FragmentMyProfile profile;

	/**
	 * The profile's TextViews are read on open and written on success, so this must be the profile
	 * screen the user came from.
	 */
	Profile_name_details_fragment(LoggedIn_MainActivity parent, FragmentMyProfile profile) {
		this.parent = parent;
		this.profile = profile;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.profile_name_details_layout,
				container, false);
		email = parent.email;
		name_et = (EditText) rootView.findViewById(R.id.name_details_name);
		position_et = (EditText) rootView.findViewById(R.id.name_details_position);
		location_et = (EditText) rootView.findViewById(R.id.name_details_location);
		save = (Button) rootView.findViewById(R.id.name_details_save);
		// Prefilling lets an unchanged value pass the empty check when only one field is edited.
		name_et.setText(profile.name.getText());
		position_et.setText(profile.position.getText());
		location_et.setText(profile.location.getText());

		progress = new ProgressDialog(getActivity());
		progress.setMessage("Saving ... ");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);

		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only an exactly empty string is refused; a field of spaces passes.
				if (name_et.getText().toString().compareTo("") != 0
						&& position_et.getText().toString().compareTo("") != 0
						&& location_et.getText().toString().compareTo("") != 0) {
					progress.show();
					new Profile_name_details(Profile_name_details_fragment.this).execute();
				} else {
					Toast.makeText(parent.getApplicationContext(),
							"Complete all fields", Toast.LENGTH_LONG).show();
				}
			}
		});
		return rootView;
	}

	public void displayresults(String result) {
		progress.cancel();
		// Any reply containing "yes" counts as saved, and the profile takes the field values as
		// they are when the reply arrives.
		if (result.contains("yes")) {
			profile.name.setText(name_et.getText().toString());
			profile.position.setText(position_et.getText().toString());
			profile.location.setText(location_et.getText().toString());
			Toast.makeText(parent.getApplicationContext(), "Profile updated",
					Toast.LENGTH_LONG).show();
			// Going back through the activity pops this screen and its title together.
			parent.onBackPressed();
		} else {
			// On any other reply the text is shown as is and the fields stay for another try.
			Toast.makeText(parent.getApplicationContext(), result,
					Toast.LENGTH_LONG).show();
		}
	}
}
