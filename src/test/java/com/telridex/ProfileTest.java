/*
 * Tests the signed-in profile screens: one's own profile, editing name details, another member's
 * profile with picture and groups, accepting and sending connection requests, offline reading from
 * cache, and scrolling a long connections grid. Users and connections are made directly at the
 * backend with static helpers (user, connect); myProfile then opens LoggedIn_MainActivity on the
 * own profile, and text and labels read what the fragment in frame_container shows. PreLoginTest
 * reuses user, myProfile and shown. online swaps the shadow connectivity manager's network,
 * keeping the real one in a static field between calls.
 */
package com.telridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends TestSupport {

	/**
	 * Eleven ",0" entries: "1,0"+FLAGS gives thirteen flags, and "0,0,1"+FLAGS.substring(2) drops
	 * the leading ",0" to keep thirteen.
	 */
	static final String FLAGS = ",0,0,0,0,0,0,0,0,0,0,0";

	/** Signs a user up at the backend and saves the given profile fields. */
	static String user(String name, String fields) throws Exception {
		// The fields are appended unencoded, so they must start with "&" and hold URL-safe text,
		// hence values like Main_St.
		String email = uniqueEmail(name.toLowerCase());
		get("http://login-backend.example/Signup?email=" + email + "&pass=pw");
		get("http://app-backend.example/Profile_info_after_signup?email=" + email + "&name=" + name + fields);
		return email;
	}

	/**
	 * a asks b, then b accepts a; the accept needs the request to exist first, so the order
	 * matters.
	 */
	static void connect(String a, String b) throws Exception {
		get("http://backend.example/connect_request?otheremail=" + b + "&selfemail=" + a);
		get("http://backend.example/accept_request?otheremail=" + a + "&selfemail=" + b);
	}

	static LoggedIn_MainActivity myProfile(String email) {
		// The email extra names the signed-in user; idling before and after displayView(0) lets
		// startup and the profile load finish.
		LoggedIn_MainActivity hub = Robolectric.buildActivity(LoggedIn_MainActivity.class,
				new Intent().putExtra("email", email)).setup().visible().get();
		idle();
		hub.displayView(0);
		idle();
		return hub;
	}

	static Fragment shown(LoggedIn_MainActivity hub) {
		return hub.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** Shows the profile's Connections page and clicks connection i, as a user would. */
	static void openConnection(LoggedIn_MainActivity hub, int i) {
		// The grid is read after the connections button is clicked; getView(i, null, grid) builds
		// a fresh row whose click listener opens that connection, so i must be below the adapter's
		// count.
		View profile = shown(hub).getView();
		profile.findViewById(R.id.connections_button_myprofile).performClick();
		idle();
		AdapterView<?> grid = (AdapterView<?>) profile.findViewById(R.id.connections_main_feed_list);
		grid.getAdapter().getView(i, null, grid).performClick();
		idle();
	}

	static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** The non-empty texts of the TextViews shown under the view, joined by "|". */
	static String labels(View v) {
		// Hidden or gone views give "", a TextView gives its text, a group joins its children's
		// non-empty texts; children "java", "", "web design" give "java|web design". Other leaf
		// views give "".
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		String all = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String text = labels(((ViewGroup) v).getChildAt(i));
			all += all.isEmpty() || text.isEmpty() ? text : "|" + text;
		}
		return all;
	}

	static String labels(Fragment f, int id) {
		return labels(f.getView().findViewById(id));
	}

	/**
	 * Static, so the saved network outlives one call and one test.
	 */
	static NetworkInfo network;

	static void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Going offline saves the current network and clears it; going online restores the saved
		// one. Calling online(true) before any online(false) restores null, which is offline.
		network = on ? network : cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	@Test
	public void myProfileShowsOwnDetailsAndStoresConnections() throws Exception {
		String me = user("Asha", "&position=Engineer&location=Pune&skills=java,web_design&groups=Hikers");
		get("http://backend.example/Save_seeking_providing?email=" + me + "&seek=1,0" + FLAGS
				+ "&provide=0,1" + FLAGS + "&lati=1&longi=2");
		// Ravi asks and Asha accepts, so Ravi is her one connection.
		String friend = user("Ravi", "");
		connect(friend, me);

		LoggedIn_MainActivity hub = myProfile(me);

		FragmentMyProfile profile = (FragmentMyProfile) shown(hub);
		assertEquals("Asha", text(profile, R.id.first_page_profile_name));
		assertEquals("Engineer", text(profile, R.id.first_page_position));
		assertEquals("Pune", text(profile, R.id.first_page_location));
		// The stored "web_design" shows with a space.
		assertEquals("java|web design", labels(profile, R.id.skills_list_linearlayout));
		// Seek flag one reads as Job Leads and provide flag two as Mentorship.
		assertEquals("Job Leads", labels(profile, R.id.seeking_list_linearlayout));
		assertEquals("Mentorship", labels(profile, R.id.providing_list_linearlayout));
		assertEquals("Hikers", labels(profile, R.id.groups_linearlayout));
		assertEquals(View.VISIBLE, profile.getView().findViewById(R.id.pencil_icon).getVisibility());
		assertEquals(View.INVISIBLE, profile.getView().findViewById(R.id.add_skills_image).getVisibility());
		assertEquals(View.INVISIBLE, profile.getView().findViewById(R.id.accept_button_requests_profile).getVisibility());
		// The connection is both listed and kept in the local connections store.
		assertEquals(1, profile.adapter.getCount());
		assertEquals("Ravi", profile.entries.get(0).name);
		assertTrue(profile.connectionsdbhelper.get_connections().toString().contains(friend));
	}

	@Test
	public void pencilSavesNameDetailsAtBackendAndOnProfile() throws Exception {
		String me = user("Kiran", "&position=Intern&location=Goa");
		LoggedIn_MainActivity hub = myProfile(me);

		hub.findViewById(R.id.pencil_icon).performClick();
		idle();
		Profile_name_details_fragment edit = (Profile_name_details_fragment) shown(hub);
		assertEquals("Kiran", edit.name_et.getText().toString());
		// An empty field is refused, and the backend still holds the old location.
		edit.location_et.setText("");
		edit.save.performClick();
		idle();
		assertEquals("Complete all fields", ShadowToast.getTextOfLatestToast());
		assertTrue(get("http://backend.example/retrieve_self_profile?email=" + me).contains("\"location\":\"Goa\""));

		edit.name_et.setText("Kiran Rao");
		edit.position_et.setText("Lead");
		edit.location_et.setText("Delhi");
		edit.save.performClick();
		idle();

		String stored = get("http://backend.example/retrieve_self_profile?email=" + me);
		assertTrue(stored.contains("\"name\":\"Kiran Rao\""));
		assertTrue(stored.contains("\"position\":\"Lead\""));
		assertTrue(stored.contains("\"location\":\"Delhi\""));
		// After saving, the own profile is back on top with the new values, without another
		// launch.
		Fragment profile = shown(hub);
		assertTrue(profile instanceof FragmentMyProfile);
		assertEquals("Kiran Rao", text(profile, R.id.first_page_profile_name));
		assertEquals("Lead", text(profile, R.id.first_page_position));
		assertEquals("Delhi", text(profile, R.id.first_page_location));
	}

	@Test
	public void connectionOpensTheirProfileWithPictureAndGroups() throws Exception {
		String me = user("Meera", "");
		String friend = user("Arjun", "&position=Designer&location=Chennai&skills=ux&mobile=999&address=Main_St&groups=Painters");
		get("http://backend.example/Save_seeking_providing?email=" + friend + "&seek=0,1" + FLAGS
				+ "&provide=0,0,1" + FLAGS.substring(2) + "&lati=1&longi=2");
		// The launcher PNG is posted raw as the request body, giving the friend a picture to show.
		HttpURLConnection upload = (HttpURLConnection) new URL("http://backend.example/Upload_image?name=" + friend).openConnection();
		upload.setDoOutput(true);
		try (OutputStream out = upload.getOutputStream()) {
			out.write(Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png")));
		}
		assertEquals(200, upload.getResponseCode());
		connect(me, friend);
		LoggedIn_MainActivity hub = myProfile(me);

		openConnection(hub, 0);

		FragmentOthersProfile other = (FragmentOthersProfile) shown(hub);
		assertEquals("Arjun", text(other, R.id.first_page_profile_name));
		assertEquals("Designer", text(other, R.id.first_page_position));
		assertEquals("Chennai", text(other, R.id.first_page_location));
		assertEquals("999", text(other, R.id.textview_mobile_no_profile));
		assertEquals("Main_St", text(other, R.id.textview_address_full_profile));
		assertEquals(friend, text(other, R.id.textview_email_full_profile));
		assertEquals("ux", labels(other, R.id.skills_list_linearlayout));
		// Seek flag two reads as Mentorship, provide flag three as Advice.
		assertEquals("Mentorship", labels(other, R.id.seeking_list_linearlayout));
		assertEquals("Advice", labels(other, R.id.providing_list_linearlayout));
		assertEquals(View.INVISIBLE, other.getView().findViewById(R.id.pencil_icon).getVisibility());
		assertNotNull(((ImageView) other.getView().findViewById(R.id.profile_photo_firstpage)).getDrawable());
		// The profile is also cached locally; that cache serves the offline visits in later tests.
		assertEquals("Designer", other.profiledbhelper.get_profile(friend).getString("position"));

		((ViewGroup) other.getView().findViewById(R.id.groups_linearlayout)).getChildAt(0).performClick();
		idle();
		assertTrue(shown(hub) instanceof Group_details_fragment);
		// Tapping a group opens its details, with the group's name in the action bar.
		assertEquals("Painters", hub.action_bar_title.getText().toString());
	}

	@Test
	public void buttonsAcceptChatOrConnectByConnectionState() throws Exception {
		String me = user("Nila", "");
		String asker = user("Priya", "");
		String stranger = user("Omar", "");
		// Priya is connected to Omar only, so from her profile the grid reaches someone Nila has
		// no link to.
		connect(asker, stranger);
		get("http://backend.example/connect_request?otheremail=" + me + "&selfemail=" + asker);
		LoggedIn_MainActivity hub = myProfile(me);
		// Page 3 lists requests; row 0 is Priya's pending request.
		hub.displayView(3);
		idle();
		AdapterView<?> requests = (AdapterView<?>) hub.findViewById(R.id.requests_list_main_feed);
		requests.getAdapter().getView(0, null, requests).performClick();
		idle();

		Fragment profile = shown(hub);
		// The status text picks the button's action: accept leads to connected, connected opens
		// chat, connect leads to request sent.
		assertEquals("accept", text(profile, R.id.status_of_connection_profile));
		profile.getView().findViewById(R.id.accept_button_requests_profile).performClick();
		idle();
		assertEquals("connected", text(profile, R.id.status_of_connection_profile));
		assertTrue(get("http://backend.example/user_connections?email=" + me).contains(asker));
		// No idle: starting the chat activity happens at once in the click.
		profile.getView().findViewById(R.id.accept_button_requests_profile).performClick();
		Intent chat = shadowOf(hub).getNextStartedActivity();
		assertEquals(Chat_Activity.class.getName(), chat.getComponent().getClassName());
		assertEquals(asker, chat.getStringExtra("email"));
		assertEquals("0", chat.getStringExtra("qb_id"));

		openConnection(hub, 0);
		profile = shown(hub);
		assertEquals("Omar", text(profile, R.id.first_page_profile_name));
		assertEquals("connect", text(profile, R.id.status_of_connection_profile));
		profile.getView().findViewById(R.id.accept_button_requests_profile).performClick();
		idle();
		assertEquals("request sent", text(profile, R.id.status_of_connection_profile));
		// The new request appears in Omar's pending requests.
		assertTrue(get("http://backend.example/user_requests?email=" + stranger).contains(me));
	}

	@Test
	public void profileComesFromCacheWhenBackendCannotBeReached() throws Exception {
		String me = user("Tara", "");
		String friend = user("Vikram", "&position=Chef");
		connect(me, friend);
		LoggedIn_MainActivity hub = myProfile(me);
		// Offline before any visit, nothing is cached, so a toast shows and the name stays empty.
		online(false);
		openConnection(hub, 0);
		assertTrue(ShadowToast.showedToast("Unable to retrieve Profile Info.Sorry for Inconvinience. Please check your Internet connectivity."));
		assertEquals("", text(shown(hub), R.id.first_page_profile_name));
		hub.onBackPressed();
		idle();

		// This online visit fills the cache; the backend position then changes to Owner, and the
		// offline visit below must still show the cached Chef.
		online(true);
		openConnection(hub, 0);
		assertEquals("Vikram", text(shown(hub), R.id.first_page_profile_name));
		hub.onBackPressed();
		idle();
		get("http://app-backend.example/Profile_info_after_signup?email=" + friend + "&position=Owner");

		online(false);
		openConnection(hub, 0);
		assertEquals("Vikram", text(shown(hub), R.id.first_page_profile_name));
		assertEquals("Chef", text(shown(hub), R.id.first_page_position));
	}

	@Test
	public void theirProfileFailingAfterLeavingOrPictureUnsavableStaysUp() throws Exception {
		String me = user("Lena", ""), friend = user("Omid", "");
		connect(me, friend);
		LoggedIn_MainActivity hub = myProfile(me);
		// Tasks are held in the list instead of running, so Back is pressed before the profile
		// load runs; running them afterwards must still toast without the fragment shown.
		List<Runnable> later = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(later::add);
		online(false);
		openConnection(hub, 0);
		hub.onBackPressed();
		idle();
		later.forEach(Runnable::run);
		idle();
		assertTrue(ShadowToast.showedToast("Unable to retrieve Profile Info.Sorry for Inconvinience. Please check your Internet connectivity."));

		// Tasks run at once again for the rest of the test.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		online(true);
		HttpURLConnection upload = (HttpURLConnection) new URL("http://backend.example/Upload_image?name=" + friend).openConnection();
		upload.setDoOutput(true);
		try (OutputStream out = upload.getOutputStream()) {
			out.write(Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png")));
		}
		assertEquals(200, upload.getResponseCode());
		// A plain file at the pictures folder's path stops the folder being made, so saving the
		// picture fails.
		File images = new File(Environment.getExternalStorageDirectory(), "neteasy_images");
		assertTrue(images.createNewFile()); // a file where the pictures folder goes: no picture can be stored
		openConnection(hub, 0);
		assertEquals("Omid", text(shown(hub), R.id.first_page_profile_name));
		// The picture still shows even though it could not be saved.
		assertNotNull(((ImageView) shown(hub).getView().findViewById(R.id.profile_photo_firstpage)).getDrawable());
		// Removed so later tests can store pictures again.
		images.delete();
	}

	@Test
	public void theirConnectionsGridScrollsUnderAFinger() throws Exception {
		String me = user("Gita", ""), friend = user("Hari", "");
		connect(me, friend);
		// Thirty extra connections plus Gita make the 31 grid entries.
		for (int i = 0; i < 30; i++)
			connect(friend, user("C" + i, ""));
		LoggedIn_MainActivity hub = myProfile(me);
		openConnection(hub, 0);
		View profile = shown(hub).getView();
		profile.findViewById(R.id.connections_button_myprofile).performClick();
		// The short wait lets the grid be laid out with a real size before the drag.
		idleFor(100);
		GridView grid = (GridView) profile.findViewById(R.id.connections_main_feed_list);
		assertEquals(31, grid.getAdapter().getCount());
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 px above the bottom and moves up 20 px every 10 ms for 20 steps, 400
		// px in all, so the grid must scroll past row 0.
		float x = grid.getWidth() / 2f, y = grid.getHeight() - 10;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++)
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 20 * i, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x, y - 400, 0));
		idleFor(100);
		assertTrue(grid.getFirstVisiblePosition() > 0);
	}
}
