/*
 * Hosts the start-up fragments in one container. onCreate places a Splash on a fresh start, and
 * displayView stacks later screens on top, each as its own back stack entry. A back stack listener
 * finishes the activity once every entry has been popped. Whenever the stack holds exactly one
 * entry, the same listener re-shows the views of the MainActivity fragment held in main_activity.
 */
package com.telridex;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentManager.OnBackStackChangedListener;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

public class Start_Activity extends Activity{

	MainActivity main_activity;
	/**
	 * A nonzero value skips one view restore in the listener; the next change that does not
	 * restore resets it to 0.
	 */
	int first_back_stack_ref = 0;

	@Override   
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity_layout);


		// On recreation the fragment manager restores its fragments itself, so adding a Splash
		// again would create a duplicate.
		if (savedInstanceState == null) {

			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			Fragment fragment = new Splash(Start_Activity.this);

			ft.replace(R.id.frame_container, fragment).commit();

		}

		getFragmentManager().addOnBackStackChangedListener(getListener());

	}

	private OnBackStackChangedListener getListener()
	{
		OnBackStackChangedListener result = new OnBackStackChangedListener()
		{
			public void onBackStackChanged()
			{
				FragmentManager manager = getFragmentManager();

				if (manager != null)
				{
					int backStackEntryCount = manager.getBackStackEntryCount();

					// Splash is placed with replace and has no back stack entry, so a count of 0
					// means every stacked screen has been popped.
					if(backStackEntryCount == 0){
						finish();
					}

					// Runs when the user pops back down to the first stacked screen, and also when
					// that screen is first added. It is skipped while main_activity is null.
					if(main_activity != null && backStackEntryCount == 1 && first_back_stack_ref == 0){

						main_activity.neteasy_n.setVisibility(View.VISIBLE);
						main_activity.neteasy_et.setVisibility(View.VISIBLE);
						main_activity.neteasy_E.setVisibility(View.VISIBLE);
						main_activity.neteasy_asy.setVisibility(View.VISIBLE);

						main_activity.login.setVisibility(View.VISIBLE);
						main_activity.signup.setVisibility(View.VISIBLE);

						main_activity.dot[0].setVisibility(View.VISIBLE);
						main_activity.dot[1].setVisibility(View.VISIBLE);
						main_activity.dot[2].setVisibility(View.VISIBLE);
						main_activity.dot[3].setVisibility(View.VISIBLE);
						main_activity.dot[4].setVisibility(View.VISIBLE);

						main_activity.View_flipper_2.setVisibility(View.VISIBLE);

					}else{
						first_back_stack_ref = 0;
					}



				}
			}
		};

		return result;
	}

	public void displayView(int position) {
		// add the selected fragment on top of the back stack
		Fragment fragment = null;

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		// Positions 0 to 8 select a screen; any other value leaves fragment null and nothing is
		// committed. Custom animations are set before the add below because they apply only to
		// operations added after them.
		switch (position) {
		case 0:
			Bundle bundle = new Bundle();
			fragment = new Splash(Start_Activity.this);
			fragment.setArguments(bundle);
			break;

		case 1:
			fragment = new Signup(Start_Activity.this);		
			ft.setCustomAnimations(R.animator.fade_in_login_signup,
					R.animator.stay_still);

			break;
		case 2:

			fragment = new Login(Start_Activity.this);
			ft.setCustomAnimations(R.animator.fade_in_login_signup,
					R.animator.stay_still);
			break;
		case 3:
			fragment = new Linkedin_mainNetActivity(Start_Activity.this);
			ft.setCustomAnimations(R.animator.fade_in_login_signup,
					R.animator.stay_still);

			break;	
		case 4:



			ft.setCustomAnimations(R.animator.stay_still, R.animator.fade_out_splash);
			fragment = new MainActivity(Start_Activity.this);
			break;
		case 5:
			fragment = new Forgot_pass_Fragment(Start_Activity.this);
			ft.setCustomAnimations(R.animator.slide_in_bottom_to_top,
					R.animator.slide_out_bottom_to_top);

			break;

		case 6:
			fragment = new Willing_to_seek_fragment(Start_Activity.this);
			ft.setCustomAnimations(R.animator.fade_in_login_signup,
					R.animator.stay_still);
			break;
		case 7:
			fragment = new Willing_to_provide_fragment(Start_Activity.this);
			ft.setCustomAnimations(R.animator.fade_in_login_signup,
					R.animator.stay_still);
			break;
		case 8:
			fragment = new Thanks_n_share_fragment_after_seeking(Start_Activity.this);
			ft.setCustomAnimations(R.animator.fade_in_login_signup,
					R.animator.stay_still);
			break;

		default:
			break;
		}

		if (fragment != null) {
			// add keeps the fragments below in place, and the back stack entry lets Back remove
			// just this one.
			ft.add(R.id.frame_container, fragment).addToBackStack(null).commit();
		} 
	}


}
