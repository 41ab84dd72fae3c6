/*
 * Checks a first launch from the launcher intent: Start_Activity first shows the Splash fragment,
 * with an animation set on the neteasy_n view. After the activity is resumed and three seconds of
 * main-looper time pass, the frame holds MainActivity with its Join and Sign in buttons, and the
 * application holds the GPS position that TestSupport set.
 */
package com.telridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.telridex.application.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends TestSupport {

	@Test
	public void newInstallShowsSplashThenWelcome() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<Start_Activity> controller = Robolectric
				.buildActivity(Start_Activity.class, launcher).create().start();
		Start_Activity activity = controller.get();
		Fragment shown = activity.getFragmentManager().findFragmentById(R.id.frame_container);
		assertTrue(shown instanceof Splash);
		assertNotNull(activity.findViewById(R.id.neteasy_n).getAnimation());

		controller.resume().visible();
		// Advances the paused main looper's clock and runs every task posted with a delay of up to
		// 3000 ms. The fragment in the frame is only checked again after that.
		idleFor(3000);

		shown = activity.getFragmentManager().findFragmentById(R.id.frame_container);
		assertTrue(shown instanceof MainActivity);
		Button join = (Button) activity.findViewById(R.id.join_button_splash);
		Button signIn = (Button) activity.findViewById(R.id.signin_button_splash);
		assertEquals(View.VISIBLE, join.getVisibility());
		assertTrue("the first page's picture shows", activity.findViewById(R.id.splash_image_1).getWidth() > 0);
		assertEquals("Join", join.getText().toString());
		assertEquals("Sign in", signIn.getText().toString());
		MyApplication app = (MyApplication) activity.getApplication();
		// 12.97 and 77.59 are the latitude and longitude that TestSupport.giveLocation(true) sets
		// as the GPS last known location before each test, so a delta of 1e-9 allows for rounding
		// only.
		assertEquals(12.97, app.getLati(), 1e-9);
		assertEquals(77.59, app.getLongi(), 1e-9);
	}
}
