package com.telridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends TestSupport {

	@Test
	public void newInstallShowsSplashThenWelcome() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Start_Activity activity = Robolectric.buildActivity(Start_Activity.class, launcher)
				.setup().visible().get();
		Fragment shown = activity.getFragmentManager().findFragmentById(R.id.frame_container);
		assertTrue(shown instanceof Splash);

		idleFor(3000);

		shown = activity.getFragmentManager().findFragmentById(R.id.frame_container);
		assertTrue(shown instanceof MainActivity);
		Button join = (Button) activity.findViewById(R.id.join_button_splash);
		Button signIn = (Button) activity.findViewById(R.id.signin_button_splash);
		assertEquals(View.VISIBLE, join.getVisibility());
		assertEquals("Join", join.getText().toString());
		assertEquals("Sign in", signIn.getText().toString());
	}
}
