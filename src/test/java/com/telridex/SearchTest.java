/*
 * Robolectric tests of the hub's Search screen and the group details screen it leads to, run
 * against a backend seeded over HTTP. Members are created with skills, groups, a one-line intro
 * and a position at longitude 77.59, so distances depend on latitude unless a test moves someone.
 * Each test gets a fresh token in names and group names: searching for it finds only that test's
 * members, and `names` and `members` strip it again for stable expected strings. HubTest supplies
 * the shared steps for opening the hub, clicking, reading the shown fragment, connecting members
 * and going offline.
 */
package com.telridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLEncoder;

import com.telridex.application.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends TestSupport {

	static final String B = "http://backend.example";
	/**
	 * These are instance fields, and JUnit 4 builds a new instance for each test, so every test
	 * gets its own token and group.
	 */
	final String tok = "q" + System.nanoTime(), group = "Club" + tok;

	/** A member with skills, groups and a position saved through the backend, as the profile screens do. */
	static String user(String name, String skills, String groups, double lat) throws Exception {
		// The search helpers depend on every member this test makes carrying the test's token.
		String email = uniqueEmail(name.toLowerCase());
		get("http://login-backend.example/Signup?email=" + email + "&pass=pw");
		get(B + "/Profile_info_after_signup?email=" + email + "&name=" + name + "&skills=" + skills + "&groups="
				+ groups + "&oneline=Hello" + name);
		get(B + "/Save_seeking_providing?email=" + email + "&lati=" + lat + "&longi=77.59");
		return email;
	}

	/** The hub of the member at 12.97, 77.59 on the Search screen. */
	static LoggedIn_MainActivity openSearch(String email) {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// The location is set before the hub opens, so the screen measures distances from 12.97,
		// 77.59.
		app.setLati(12.97);
		app.setLongi(77.59);
		LoggedIn_MainActivity a = HubTest.openAt(email, 6);
		assertTrue(HubTest.shown(a) instanceof FragmentSearch);
		return a;
	}

	static ListView search(LoggedIn_MainActivity a, String data) {
		((EditText) a.findViewById(R.id.searchfragment_search_box)).setText(data);
		HubTest.click(a, R.id.searchfragment_search_button);
		// This is the same view on every call, so a test can hold it across searches and tab
		// switches.
		return (ListView) a.findViewById(R.id.searchfragment_list_main_feed);
	}

	static String names(ListView list) {
		String s = "";
		// Reads adapter items instead of views, so rows scrolled off screen still count. Removing
		// "q" plus digits turns "Annq123;" into "Ann;".
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s += ((Data_from_search) list.getAdapter().getItem(i)).name.replaceAll("q\\d+", "") + ";";
		return s;
	}

	/** The list's i-th row, scrolled into view. */
	static View row(ListView list, int i) {
		list.setSelection(i);
		idleFor(100);
		// Child indices count from the first visible row, so the position is rebased after
		// scrolling.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	static String status(View row) {
		return ((TextView) row.findViewById(R.id.status_of_connection_groups)).getText().toString();
	}

	/** The search's filter dialog: skill, where (0 anywhere, 1 my connections, 2 near me) and feet. */
	static void filter(LoggedIn_MainActivity a, String skill, int where, int feet) {
		HubTest.click(a, R.id.textview_search_filter);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit_text_skill_search)).setText(skill);
		((Spinner) d.findViewById(R.id.search_geoposition_spinner)).setSelection(where);
		// Lets the spinner's selection be delivered before the seekbar is set.
		idleFor(100);
		((SeekBar) d.findViewById(R.id.search_dialog_seekbar)).setProgress(feet);
		// Closing the dialog applies the filter, and the dialog must then be gone.
		d.findViewById(R.id.text_close_search_dialog).performClick();
		idleFor(100);
		assertFalse(d.isShowing());
	}

	@Test
	public void searchListsUsersAndGroupsAndTabsSwitch() throws Exception {
		user("Ann" + tok, "java", group, 12.97);
		// Bob also belongs to a second group, so two groups match the token.
		user("Bob" + tok, "python", group + ",Other" + tok, 12.97);
		LoggedIn_MainActivity a = openSearch(user("Me", "go", group, 12.97));
		ListView list = search(a, tok);
		// The All tab lists people first, then groups. "Me" lacks the token, so Me does not match.
		assertEquals("Ann;Bob;Club;Other;", names(list));
		HubTest.click(a, R.id.people_button_search);
		assertEquals("Ann;Bob;", names(list));
		HubTest.click(a, R.id.group_button_search);
		assertEquals("Club;Other;", names(list));
		HubTest.click(a, R.id.all_button_search);
		assertEquals("Ann;Bob;Club;Other;", names(list));
		// Row 0 is a person, whose row labels its description as skills.
		assertEquals("Skills :", ((TextView) row(list, 0).findViewById(R.id.requests_description_static_groups)).getText());

		row(list, 0).performClick();
		idleFor(100);
		assertTrue(HubTest.shown(a) instanceof FragmentOthersProfile);
		a.onBackPressed();
		idleFor(100);
		// Row 2 is the first group, "Club", which opens group details titled with its full name.
		row(list, 2).performClick();
		idleFor(100);
		assertTrue(HubTest.shown(a) instanceof Group_details_fragment);
		assertEquals(group, HubTest.title(a));
	}

	@Test
	public void filterNarrowsPeopleBySkillConnectionsAndDistance() throws Exception {
		// Ann is one degree north, about 69 miles, and writes "Java" capitalised, which the
		// lowercase skill filter must still match.
		String me = user("Me", "go", "", 12.97), ann = user("Ann" + tok, "Java", "", 13.97);
		user("Bob" + tok, "java,sql", "", 12.97);
		user("Cy" + tok, "python", "", 12.97);
		// Di sits outside a 100-foot radius, while Bob and Cy share Me's position.
		user("Di" + tok, "ruby", "", 12.971); // about 360 feet north
		HubTest.connect(ann, me);
		LoggedIn_MainActivity a = openSearch(me);
		ListView list = search(a, tok);
		HubTest.click(a, R.id.people_button_search);
		filter(a, "java", 0, 0);
		assertEquals("Ann;Bob;", names(list));
		filter(a, "java", 1, 0);
		// Only Ann is both a Java user and Me's connection.
		assertEquals("Ann;", names(list));
		filter(a, "", 2, 100);
		// Within 100 feet only the members at distance zero remain.
		assertEquals("Bob;Cy;", names(list));
		search(a, "Cy" + tok);
		HubTest.click(a, R.id.people_button_search);
		assertEquals("Cy;", names(list));
	}

	@Test
	public void connectSendsARequestAndConnectOnAReceivedRequestAccepts() throws Exception {
		String me = user("Me", "go", "", 12.97), ann = user("Ann" + tok, "java", "", 12.97),
				bob = user("Bob" + tok, "java", "", 12.97);
		get(B + "/connect_request?otheremail=" + me + "&selfemail=" + bob);
		LoggedIn_MainActivity a = openSearch(me);
		ListView list = search(a, tok);
		// Ann has no link to Me, while Bob has already asked Me.
		assertEquals("Connect", status(row(list, 0)));
		assertEquals("request recieved", status(row(list, 1)));

		row(list, 0).findViewById(R.id.accept_button_requests_groups).performClick();
		idleFor(100);
		assertTrue(get(B + "/user_requests?email=" + ann).contains(me));
		// Connect on an unlinked member sends a request; on a received request it accepts instead.
		assertEquals("request sent", status(row(list, 0)));

		row(list, 1).findViewById(R.id.accept_button_requests_groups).performClick();
		idleFor(100);
		assertTrue(get(B + "/user_connections?email=" + me).contains(bob));
		assertEquals("connection", status(row(list, 1)));
	}

	@Test
	public void emptySearchDoesNothingAndNoNetworkToasts() throws Exception {
		user("Ann" + tok, "java", "", 12.97);
		LoggedIn_MainActivity a = openSearch(user("Me", "go", "", 12.97));
		FragmentSearch f = (FragmentSearch) HubTest.shown(a);
		ListView list = search(a, "");
		assertEquals(0, list.getAdapter().getCount());
		// An empty query sends nothing, so no results arrive and no progress dialog opens.
		assertFalse(f.progress.isShowing());

		HubTest.offline();
		search(a, tok);
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(f.progress.isShowing());
		// Offline, the search toasts and shows no progress dialog.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to reach servers"));
	}

	/** Me and three others in the group: Ann connected nearby, Bob 5 miles off, Dan asked me, Vi vaulted. */
	LoggedIn_MainActivity groupDetails(String me) throws Exception {
		HubTest.connect(user("Ann" + tok, "java", group, 12.97), me);
		// A latitude difference of 0.0725 degrees times about 69 miles per degree puts Bob about 5
		// miles away.
		user("Bob" + tok, "python", group, 13.0425);
		get(B + "/connect_request?otheremail=" + me + "&selfemail=" + user("Dan" + tok, "sql", group, 12.97));
		get(B + "/save_settings?email=" + user("Vi" + tok, "java", group, 12.97) + "&vault=yes");
		LoggedIn_MainActivity a = openSearch(me);
		// Me is outside the token search, so row 0 of the group search is the group itself.
		row(search(a, group), 0).performClick();
		idleFor(100);
		assertTrue(HubTest.shown(a) instanceof Group_details_fragment);
		return a;
	}

	static String members(LoggedIn_MainActivity a, int id) {
		LinearLayout l = (LinearLayout) a.findViewById(id);
		String s = "";
		// Member rows sit at even child indices, so the loop steps by two. `row(a, id, i)` uses
		// the same 2*i rule.
		for (int i = 0; i < l.getChildCount(); i += 2)
			s += ((TextView) l.getChildAt(i).findViewById(R.id.requests_listTitle_groups)).getText().toString()
					.replaceAll("q\\d+", "") + ";";
		return s;
	}

	static View row(LoggedIn_MainActivity a, int id, int i) {
		return ((LinearLayout) a.findViewById(id)).getChildAt(2 * i);
	}

	static final int CONNECTED = R.id.group_connected_details_linear_layout, OTHERS = R.id.group_details_linear_layout;

	@Test
	public void groupSplitsMembersAndSkillAndDistanceFilterThem() throws Exception {
		LoggedIn_MainActivity a = groupDetails(user("Me", "go", group, 12.97));
		assertEquals("Ann;", members(a, CONNECTED));
		// Vi is vaulted and Me is the viewer, so neither is listed.
		assertEquals("Bob;Dan;", members(a, OTHERS));

		((EditText) a.findViewById(R.id.edit_text_skill_search)).setText("PYTHON");
		assertEquals("", members(a, CONNECTED));
		// The skill box filters as its text changes, matching Bob's "python" regardless of case.
		assertEquals("Bob;", members(a, OTHERS));
		((EditText) a.findViewById(R.id.edit_text_skill_search)).setText("");

		HubTest.click(a, R.id.distance_selected_image);
		// Turning the distance filter on starts at 1 mile, which drops Bob at 5 miles while Ann
		// and Dan at zero remain.
		assertEquals("1 miles", ((TextView) a.findViewById(R.id.textview_distance_search)).getText().toString());
		assertEquals("Ann;", members(a, CONNECTED));
		assertEquals("Dan;", members(a, OTHERS));
		SeekBar seek = (SeekBar) a.findViewById(R.id.search_dialog_seekbar);
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			seek.dispatchTouchEvent(MotionEvent.obtain(t, t, action, seek.getWidth() / 2f, seek.getHeight() / 2f, 0));
		assertTrue(seek.getProgress() > 5);
		// Past 5 miles, Bob is back in the list.
		assertEquals("Bob;Dan;", members(a, OTHERS));
	}

	@Test
	public void groupConnectAcceptChatAndPreviewOpensProfile() throws Exception {
		String me = user("Me", "go", group, 12.97);
		LoggedIn_MainActivity a = groupDetails(me);
		// Bob is the first other member, and Connect sends him a request.
		row(a, OTHERS, 0).findViewById(R.id.accept_button_requests_groups).performClick();
		idleFor(100);
		assertEquals("request sent", status(row(a, OTHERS, 0)));
		assertTrue(get(B + "/user_requests?email=" + ((TextView) row(a, OTHERS, 0).findViewById(R.id.email_groups))
				.getText()).contains(me));

		// Dan asked Me, so his Connect accepts and makes him a connection.
		String dan = ((TextView) row(a, OTHERS, 1).findViewById(R.id.email_groups)).getText().toString();
		row(a, OTHERS, 1).findViewById(R.id.accept_button_requests_groups).performClick();
		idleFor(100);
		assertTrue(get(B + "/user_connections?email=" + me).contains(dan));

		// For a connected member the same button opens a chat named after that member instead of
		// connecting.
		row(a, CONNECTED, 0).findViewById(R.id.accept_button_requests_groups).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(Chat_Activity.class.getName(), chat.getComponent().getClassName());
		assertTrue(chat.getStringExtra("name").startsWith("Ann"));

		// Tapping the row opens a preview showing the intro saved by `user`, "Hello" plus the
		// name.
		row(a, CONNECTED, 0).performClick();
		Dialog preview = ShadowDialog.getLatestDialog();
		assertEquals("HelloAnn" + tok, ((TextView) preview.findViewById(R.id.profile_preview_oneline)).getText().toString());
		preview.findViewById(R.id.button_view_profile).performClick();
		idleFor(100);
		assertFalse(preview.isShowing());
		assertTrue(HubTest.shown(a) instanceof FragmentOthersProfile);
	}

	@Test
	public void groupWithoutNetworkToastsAndListsNone() throws Exception {
		LoggedIn_MainActivity a = openSearch(user("Me", "go", group, 12.97));
		user("Ann" + tok, "java", group, 12.97);
		ListView list = search(a, group);
		HubTest.offline();
		// The search results loaded online, but the group's member load runs offline, so it toasts
		// and lists nobody.
		row(list, 0).performClick();
		idleFor(100);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to reach servers"));
		assertEquals("", members(a, OTHERS));
	}

	@Test
	public void searchGroupAndProfileScreensOutliveRecreate() throws Exception {
		String me = user("Me", "go", group, 12.97);
		user("Ann" + tok, "java", group, 12.97);
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// Setting the current screen to 6 makes the hub open on Search.
		app.setChat_resume(1); // the hub opens on Search, as on return from a chat
		app.setCurrent_frag(6);
		ActivityController<LoggedIn_MainActivity> c = Robolectric.buildActivity(LoggedIn_MainActivity.class,
				new Intent().putExtra("email", me)).setup().visible();
		idleFor(100);
		row(search(c.get(), group), 0).performClick();
		idleFor(100);
		row(c.get(), OTHERS, 0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_view_profile).performClick();
		idleFor(100);
		assertTrue(HubTest.shown(c.get()) instanceof FragmentOthersProfile);
		c.recreate();
		idleFor(100);
		// After recreation some fragment must still be shown in the hub.
		assertTrue(HubTest.shown(c.get()) != null);
	}

	@Test
	public void failedSearchAndGroupRequestsToastAsNoNetwork() throws Exception {
		user("Ann" + tok, "java", group, 12.97);
		LoggedIn_MainActivity a = openSearch(user("Me", "go", group, 12.97));
		FragmentSearch f = (FragmentSearch) HubTest.shown(a);
		// The progress dialog is shown first, so the test can see the failed load dismiss it.
		f.progress.show();
		new LoadSearchResults(f.adapter, a, f).execute("http://app-backend.example:1/search_in_all?data=" + tok);
		idle();
		assertFalse(f.progress.isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to reach servers"));

		row(search(a, group), 0).performClick();
		idleFor(100);
		ShadowToast.reset();
		// Calls the group loader directly against a closed port, to reach its failure path.
		new LoadUsers_group(a, (Group_details_fragment) HubTest.shown(a)).execute("http://api.example:1/Get_group_details");
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to reach servers"));
	}

	@Test
	public void filterKeepsAllTabAndDistancesReckonLongitudeAtOwnLatitude() throws Exception {
		// At latitude 60 a degree of longitude is half as long as at the equator.
		String me = user("Me", "go", group, 60), eve = user("Eve" + tok, "java", group, 60),
				fay = user("Fay" + tok, "java", group, 60);
		get(B + "/Save_seeking_providing?email=" + eve + "&lati=60&longi=77.61"); // about 0.7 miles east
		get(B + "/Save_seeking_providing?email=" + fay + "&lati=60&longi=77.591"); // about 180 feet east
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.setLati(60);
		app.setLongi(77.59);
		// Opened directly with `openAt`, because `openSearch` would move Me back to 12.97.
		LoggedIn_MainActivity a = HubTest.openAt(me, 6);
		ListView list = search(a, tok);
		filter(a, "java", 0, 0);
		// The skill filter keeps the All tab, so the matching group is still listed after the
		// people.
		assertEquals("Eve;Fay;Club;", names(list));
		filter(a, "", 2, 300);
		HubTest.click(a, R.id.people_button_search);
		// Fay at about 183 feet is inside 300 feet. Without the cos(60°) factor she would be about
		// 365 feet and dropped.
		assertEquals("Fay;", names(list));

		search(a, group);
		HubTest.click(a, R.id.group_button_search);
		row(list, 0).performClick();
		idleFor(100);
		HubTest.click(a, R.id.distance_selected_image);
		// Eve at about 0.69 miles is inside the 1-mile default. Measured without the latitude
		// factor she would be about 1.4 miles and excluded.
		assertEquals("Eve;Fay;", members(a, OTHERS));
	}

	@Test
	public void groupNamedWithAmpersandListsItsMembers() throws Exception {
		String rd = "R&D" + tok, me = user("Me", "go", "", 12.97), ann = user("Ann" + tok, "java", "", 12.97);
		for (String e : new String[] { me, ann })
			get(B + "/Profile_info_after_signup?email=" + e + "&groups=" + URLEncoder.encode(rd, "UTF-8"));
		LoggedIn_MainActivity a = openSearch(me);
		row(search(a, rd), 0).performClick();
		idleFor(100);
		assertEquals("Ann;", members(a, OTHERS));
	}
}
