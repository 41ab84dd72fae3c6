/*
 * Robolectric tests that seed a shared backend over HTTP and then drive LoggedIn_MainActivity's
 * connection requests, recommendations and event requests screens, checking both the drawn rows
 * and what the backend and local stores hold afterwards. `user` signs a member up and saves a
 * profile, and `open` starts the hub for an email and switches it to one screen. All seeding has
 * to happen before `open`, because the screens load their lists while opening. Clicks are followed
 * by `idle` so that the background requests and the adapter updates they trigger finish before the
 * assertions run.
 */
package com.telridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telridex.application.MyApplication;
import com.telridex.dbhelpers.Connections_dbhelper;
import com.telridex.dbhelpers.Profile_dbhelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RequestsTest extends TestSupport {

	/**
	 * Seeding calls and some reads go to B, while most read-backs of results go through API.
	 */
	static final String API = "http://api.backend.example", B = "http://backend.example";
	/**
	 * Thirteen comma-separated flags, with only the first set in ONE. A member seeking ONE and
	 * another providing ONE therefore match on that first item.
	 */
	static final String ONE = "1,0,0,0,0,0,0,0,0,0,0,0,0", NONE = "0,0,0,0,0,0,0,0,0,0,0,0,0";

	/**
	 * Values are pasted into the query unencoded, so callers pass them already URL-encoded, as in
	 * "java%20android". The password is always "pw".
	 */
	static String user(String name, String skills, String position) throws Exception {
		String email = uniqueEmail(name.toLowerCase());
		get("http://login-backend.example/Signup?email=" + email + "&pass=pw");
		get(B + "/Profile_info_after_signup?email=" + email + "&name=" + name + "&skills=" + skills + "&position="
				+ position);
		return email;
	}

	/**
	 * The screen indices as these tests use them are 0 own profile, 3 connection requests, 4 event
	 * requests and 7 recommended. The first `idle` lets start-up work finish before `displayView`,
	 * and `idleFor(100)` gives that screen's load time to land.
	 */
	static LoggedIn_MainActivity open(String email, int position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoggedIn_MainActivity.class)
				.putExtra("email", email);
		LoggedIn_MainActivity a = Robolectric.buildActivity(LoggedIn_MainActivity.class, intent).setup().visible()
				.get();
		idle();
		a.displayView(position);
		idleFor(100);
		return a;
	}

	/**
	 * This throws if the id is missing or does not belong to a TextView, which makes a wrong
	 * layout fail loudly.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * It idles first so that a list refilled by a click shows its new adapter count.
	 */
	static ListView list(LoggedIn_MainActivity a, int id) {
		idleFor(100);
		return (ListView) a.findViewById(id);
	}

	/**
	 * Asks Robolectric which drawable resource the image was created from, so icons can be
	 * compared by resource id instead of by pixels.
	 */
	static int resId(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void requestsAcceptConnectsAndRejectDrops() throws Exception {
		// Bea's skills contain an encoded space, but the row is expected to show them as
		// "java,android".
		String me = user("Me", "", ""), bea = user("Bea", "java%20android", ""), cal = user("Cal", "design", "");
		// Posts the launcher PNG as Bea's image; `setDoOutput(true)` turns the request into a POST
		// carrying the file body.
		HttpURLConnection up = (HttpURLConnection) new URL(B + "/Upload_image?name=" + bea).openConnection();
		up.setDoOutput(true);
		try (OutputStream out = up.getOutputStream()) {
			out.write(Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png")));
		}
		// Reading the response code sends the request and confirms the upload succeeded before any
		// requests are created.
		assertEquals(200, up.getResponseCode());
		get(B + "/connect_request?otheremail=" + me + "&selfemail=" + bea);
		get(B + "/connect_request?otheremail=" + me + "&selfemail=" + cal);
		LoggedIn_MainActivity a = open(me, 3);
		ListView list = list(a, R.id.requests_list_main_feed);
		TextView badge = (TextView) a.findViewById(R.id.hub_requests_badge);
		// Both incoming requests are listed, and the hub badge shows their count as text.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2", badge.getText().toString());
		assertEquals("Bea", text(list.getChildAt(0), R.id.requests_listTitle));
		assertEquals("java,android", text(list.getChildAt(0), R.id.requests_description));

		list.getChildAt(0).findViewById(R.id.accept_button_requests).performClick();
		idle();
		// Accepting records the connection on both sides, and Bea's connections report a "number"
		// of "1".
		assertTrue(get(API + "/user_connections?email=" + me).contains(bea));
		assertTrue(get(API + "/user_connections?email=" + bea).contains("\"number\":\"1\""));
		// The accepted connection is also written to the local connections store, not only the
		// backend.
		Connections_dbhelper db = new Connections_dbhelper(a, (MyApplication) a.getApplication());
		assertTrue(db.get_connections().toString().contains(bea));
		assertEquals(1, list(a, R.id.requests_list_main_feed).getAdapter().getCount());
		assertEquals("1", badge.getText().toString());
		View row = list.getChildAt(0); // the accepted row, drawn again for Cal's request
		assertEquals("Cal", text(row, R.id.requests_listTitle));
		// These default accept images show that the reused row was reset when rebound, instead of
		// keeping the accepted look from Bea's row.
		assertEquals(R.drawable.round_ash_bordered_circle, resId(row, R.id.green_accept_image));
		assertEquals(R.drawable.ic_connections1, resId(row, R.id.accept_button_requests));
		assertEquals(R.drawable.ic_launcher, resId(row, R.id.requests_listImage));

		list(a, R.id.requests_list_main_feed).getChildAt(0).findViewById(R.id.reject_button_requests).performClick();
		idle();
		// An empty body means no requests remain pending. Rejecting Cal must not connect them
		// either.
		assertEquals("", get(API + "/user_requests?email=" + me));
		assertFalse(get(API + "/user_connections?email=" + me).contains(cal));
		assertEquals(0, list.getAdapter().getCount());
		// At zero the badge is hidden instead of showing "0".
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void hyphenEmailKeepsConnectionsAndProfile() throws Exception {
		// The hyphen comes from the name, so the derived email carries it as well.
		String me = user("Ann-Lee", "", ""), bea = user("Bea", "", "");
		get(B + "/connect_request?otheremail=" + me + "&selfemail=" + bea);
		get(B + "/accept_request?otheremail=" + bea + "&selfemail=" + me);
		// the hub opens offline, so its chat badge count (a store of its own) stays out of this test
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved so it can be restored once the hub has opened with none.
		NetworkInfo on = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		LoggedIn_MainActivity a = Robolectric.buildActivity(LoggedIn_MainActivity.class,
				new Intent().putExtra("email", me)).setup().get();
		idle();
		// Connectivity is restored before switching to screen 0, so the profile and connections
		// load online.
		shadowOf(net).setActiveNetworkInfo(on);
		a.displayView(0); // own profile stores the profile and the connections
		idle();
		MyApplication app = (MyApplication) a.getApplication();
		// The profile store returns an object keyed by field, and the name must survive the
		// hyphenated email as a key.
		assertEquals("Ann-Lee", new Profile_dbhelper(a, app).get_profile(me).getString("name"));
		assertTrue(new Connections_dbhelper(a, app).get_connections().toString().contains(bea));
	}

	@Test
	public void failedConnectionsLoadToastsInsteadOfCrashing() throws Exception {
		String me = user("Omar", "", "");
		LoggedIn_MainActivity a = open(me, 0);
		// After `open(me, 0)` the frame holds FragmentMyProfile, whose adapter the loader fills in
		// "insert" mode.
		FragmentMyProfile f = (FragmentMyProfile) a.getFragmentManager().findFragmentById(R.id.frame_container);
		// Clears earlier toasts so the assertion sees only the one from this failed load.
		ShadowToast.reset();
		// nothing listens on port 1, so the request fails after the connectivity check passed
		new LoadUsers_connections(f.adapter, a, f, "insert").execute(B + ":1/user_connections?email=" + me);
		idle();
		// The message is matched exactly, including its double space.
		assertEquals("Unable to reach Servers.  Please check your Net Connectivity and try again.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noRequestsShowsEmptyText() throws Exception {
		LoggedIn_MainActivity a = open(user("Nia", "", ""), 3);
		TextView suggest = (TextView) a.findViewById(R.id.textView_requests);
		// With no pending requests the empty notice is shown and the list is hidden.
		assertEquals(View.VISIBLE, suggest.getVisibility());
		assertTrue(suggest.getText().toString().startsWith("No requests yet"));
		assertEquals(View.GONE, a.findViewById(R.id.requests_list_main_feed).getVisibility());
	}

	@Test
	public void vaultOnShowsVaultNoticeInsteadOfRequests() throws Exception {
		String me = user("Val", "", "");
		get(B + "/connect_request?otheremail=" + me + "&selfemail=" + user("Ray", "", ""));
		get("http://app-backend.example/save_settings?email=" + me + "&vault=yes");
		LoggedIn_MainActivity a = open(me, 3);
		// Vault mode overrides a pending request from Ray: the notice starts with "VAULT ON", and
		// both the badge and the list stay hidden.
		assertTrue(text(a.getWindow().getDecorView(), R.id.textView_requests).startsWith("VAULT ON"));
		assertEquals(View.GONE, a.findViewById(R.id.hub_requests_badge).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.requests_list_main_feed).getVisibility());
	}

	@Test
	public void recommendedConnectSendsRequest() throws Exception {
		String me = user("Sam", "", ""), dana = user("Dana", "law", "");
		get(B + "/Save_seeking_providing?email=" + me + "&seek=" + ONE + "&provide=" + NONE + "&lati=0&longi=0");
		get(B + "/Save_seeking_providing?email=" + dana + "&seek=" + NONE + "&provide=" + ONE + "&lati=0&longi=0");
		// Sam seeks the first item and Dana provides it, so Dana is the single recommendation.
		LoggedIn_MainActivity a = open(me, 7);
		ListView list = list(a, R.id.recommended_main_feed_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Dana", text(list.getChildAt(0), R.id.recommended_name));

		list.getChildAt(0).findViewById(R.id.recommended_connect_button).performClick();
		idle();
		// Connect sends Sam's request to Dana and drops her row from the recommendations.
		assertTrue(get(API + "/user_requests?email=" + dana).contains(me));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void recommendedWithVaultAcceptsReceivedRequest() throws Exception {
		String me = user("Ivy", "", ""), eve = user("Eve", "", "");
		get(B + "/connect_request?otheremail=" + me + "&selfemail=" + eve);
		get("http://app-backend.example/save_settings?email=" + me + "&vault=yes");
		LoggedIn_MainActivity a = open(me, 7);
		ListView list = list(a, R.id.recommended_main_feed_list);
		// With vault on, Eve, who sent a request, is the one recommended.
		assertEquals("Eve", text(list.getChildAt(0), R.id.recommended_name));

		list.getChildAt(0).findViewById(R.id.recommended_connect_button).performClick();
		idle();
		// Here Connect accepts Eve's pending request, so a connection appears instead of a new
		// request.
		assertTrue(get(API + "/user_connections?email=" + me).contains(eve));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void nobodyRecommendedShowsSuggestion() throws Exception {
		// Lou never saved seeking or providing data, so the suggestion text replaces the list.
		LoggedIn_MainActivity a = open(user("Lou", "", ""), 7);
		assertEquals(View.VISIBLE, a.findViewById(R.id.textView_recommended).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.recommended_main_feed_list).getVisibility());
	}

	@Test
	public void eventRequestsAcceptIntoCalendarAndReject() throws Exception {
		// Cara's position "Designer" is what the event row shows as her designation.
		String me = user("Joe", "", ""), cara = user("Cara", "", "Designer");
		get(B + "/connect_request?otheremail=" + me + "&selfemail=" + cara);
		get(B + "/accept_request?otheremail=" + cara + "&selfemail=" + me);
		// Two events on 15 and 16 March 2030, both 09:30 to 10:45 GMT, which reach Joe as Cara's
		// connection.
		event(cara, "Launch", "15");
		event(cara, "Retro", "16");
		TimeZone zone = TimeZone.getDefault();
		// In this zone, offset +5:30, the 09:30 to 10:45 GMT event is displayed as 03:00 PM to
		// 04:15 PM. The old default is restored in finally so other tests are unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			LoggedIn_MainActivity a = open(me, 4);
			ListView list = list(a, R.id.requests_events_layout);
			TextView badge = (TextView) a.findViewById(R.id.hub_event_requests_badge);
			assertEquals(2, list.getAdapter().getCount());
			assertEquals("2", badge.getText().toString());
			View row = list.getChildAt(0);
			assertEquals("Cara", text(row, R.id.creator_name));
			assertEquals("Designer", text(row, R.id.creator_designation));
			assertEquals("Event Name: Launch", text(row, R.id.event_name));
			// The date is shown as month/day/year.
			assertEquals("Date: 03/15/2030", text(row, R.id.event_date));
			assertEquals("Time: 03:00 PM - 04:15 PM", text(row, R.id.event_time));
			assertEquals("At :Pune", text(row, R.id.event_place));

			row.findViewById(R.id.accept_event_request).performClick();
			idle();
			// The month query takes "month,year", and the accepted event now appears in Joe's
			// calendar.
			assertTrue(get(API + "/retrieve_events_month?email=" + me + "&date=3,2030").contains("Launch"));
			assertEquals(1, list.getAdapter().getCount());
			assertEquals("1", badge.getText().toString());

			list(a, R.id.requests_events_layout).getChildAt(0).findViewById(R.id.reject_event_request).performClick();
			idle();
			assertEquals(0, list.getAdapter().getCount());
			assertEquals("", get(API + "/Retrieve_event_requests?email=" + me));
			// Rejecting clears the pending invite and never adds Retro to the calendar.
			assertFalse(get(API + "/retrieve_events_month?email=" + me + "&date=3,2030").contains("Retro"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * Creates an event by `by`: the date is given as "day-Mar-2030" and the start and end again as
	 * encoded "dd Mar 2030 hh:mm:ss GMT" strings.
	 */
	static void event(String by, String name, String day) throws Exception {
		get("http://events-api.example/update_calendar_event?email=" + by + "&name=" + name
				+ "&from=09:30&to=10:45&date=" + day + "-Mar-2030&personnal=no&privacy=0&description=Talk&invite_to=all"
				+ "&distance=0&place=Pune&type=connections&fromtime=" + day + "%20Mar%202030%2009:30:00%20GMT&totime="
				+ day + "%20Mar%202030%2010:45:00%20GMT");
	}

	@Test
	public void eventRequestsWithoutNetworkToast() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoggedIn_MainActivity.class)
				.putExtra("email", user("Kim", "", ""));
		LoggedIn_MainActivity a = Robolectric.buildActivity(LoggedIn_MainActivity.class, intent).setup().get();
		idle();
		// The network is removed only after setup, so the hub opens normally and only the
		// event-requests load hits the connectivity check.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.displayView(4);
		idle();
		assertEquals("Unable to reach Servers....", ShadowToast.getTextOfLatestToast());
	}
}
