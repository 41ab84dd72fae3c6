/*
 * Tests the logged-in hub: moving between screens from the bottom bar and the slide-out menu,
 * walking back through the stacked titles, recreation, badges, home feed paging, settings, logout
 * and feedback. Helpers create and connect users through backend requests and open the hub for an
 * email passed as an intent extra. Other helpers read which fragment sits in the frame container
 * and what the action bar title says. Losing the network is simulated by clearing the active
 * network info, so the screens' reachability checks fail and they show a toast.
 */
package com.telridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telridex.application.MyApplication;
import com.telridex.dbhelpers.Chat_dbhelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

public class HubTest extends TestSupport {

	static final String B = "http://backend.example";

	/**
	 * The email stem is the lower-cased name; the profile has only a name, unlike the fuller
	 * profiles in ChatTest.
	 */
	static String user(String name) throws Exception {
		String email = uniqueEmail(name.toLowerCase());
		get("http://login-backend.example/Signup?email=" + email + "&pass=pw");
		get(B + "/Profile_info_after_signup?email=" + email + "&name=" + name);
		return email;
	}

	/**
	 * from asks and to accepts, without the privacy parameter ChatTest passes.
	 */
	static void connect(String from, String to) throws Exception {
		get(B + "/connect_request?otheremail=" + to + "&selfemail=" + from);
		get(B + "/accept_request?otheremail=" + from + "&selfemail=" + to);
	}

	static LoggedIn_MainActivity open(Intent intent) {
		LoggedIn_MainActivity a = Robolectric.buildActivity(LoggedIn_MainActivity.class, intent).setup().visible().get();
		// idleFor(100) lets the first screen's loading settle before the hub is returned.
		idleFor(100);
		return a;
	}

	static LoggedIn_MainActivity open(String email) {
		return open(new Intent(RuntimeEnvironment.getApplication(), LoggedIn_MainActivity.class).putExtra("email", email));
	}

	static LoggedIn_MainActivity openAt(String email, int position) {
		LoggedIn_MainActivity a = open(email);
		a.displayView(position);
		idleFor(100);
		return a;
	}

	static Object shown(Activity a) {
		return a.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	static String title(LoggedIn_MainActivity a) {
		return a.action_bar_title.getText().toString();
	}

	static void offline() {
		// With no active network info the device reads as offline, and it stays that way for the
		// rest of the test.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idleFor(100);
	}

	@Test
	public void hubOpensOnFeedReachesEveryScreenAndBackRestoresTitles() throws Exception {
		LoggedIn_MainActivity a = open(user("Hal"));
		assertTrue(shown(a) instanceof Fragment_feed);
		assertEquals("Home Feed", title(a));

		// titles[0] is the starting feed, bottom button i leads to titles[i + 1] and menu item i
		// to titles[i + 6]: one start screen plus five of each makes eleven titles.
		int[] bottom = { R.id.hub_chat, R.id.hub_requests, R.id.hub_event_requests, R.id.hub_calendar, R.id.hub_home };
		Class<?>[] bottomScreens = { FragmentChat.class, FragmentRequests.class, FragmentEventRequests.class,
				FragmentCalendar.class, Fragment_feed.class };
		String[] titles = { "Home Feed", "Chat", "Requests", "Event Requests", "Calendar", "Home Feed", "Profile",
				"Search", "Recommended", "Settings", "Feedback" };
		for (int i = 0; i < bottom.length; i++) {
			click(a, bottom[i]);
			assertTrue(bottomScreens[i].isInstance(shown(a)));
			assertEquals(titles[i + 1], title(a));
		}
		Class<?>[] menuScreens = { FragmentMyProfile.class, FragmentSearch.class, FragmentRecommended.class,
				FragmentSettings.class, Fragment_feedback.class };
		ListView menu = (ListView) a.findViewById(R.id.hub_menu_list);
		for (int i = 0; i < menuScreens.length; i++) {
			// The menu button in the custom action bar view shows the list, and choosing an item
			// hides it again.
			a.getActionBar().getCustomView().findViewById(R.id.actionbar_menu).performClick();
			assertEquals(View.VISIBLE, menu.getVisibility());
			menu.performItemClick(null, i, i);
			idleFor(100);
			assertEquals(View.GONE, menu.getVisibility());
			assertTrue(menuScreens[i].isInstance(shown(a)));
			assertEquals(titles[i + 6], title(a));
		}

		// Back walks the titles in reverse while nav_position shrinks with them: after the first
		// back, i is 9 and the stack holds 10 entries; a back pressed on the feed finishes the
		// hub.
		for (int i = titles.length - 2; i >= 0; i--) {
			a.onBackPressed();
			idleFor(100);
			assertEquals(titles[i], title(a));
			assertEquals(i + 1, a.nav_position.size());
		}
		assertTrue(shown(a) instanceof Fragment_feed);
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void hubRecreatedOnEachOfItsScreensStartsAgainOnTheFeed() throws Exception {
		String me = user("Rae");
		// Screens 0 to 9 are each shown and the hub is then recreated; every time it starts again
		// on the feed.
		for (int position = 0; position < 10; position++) {
			ActivityController<LoggedIn_MainActivity> c = Robolectric.buildActivity(LoggedIn_MainActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), LoggedIn_MainActivity.class).putExtra("email", me))
					.setup().visible();
			c.get().displayView(position);
			idleFor(100);
			c.recreate();
			idleFor(100);
			assertTrue(shown(c.get()) instanceof Fragment_feed);
			assertEquals("Home Feed", title(c.get()));
		}
	}

	@Test
	public void badgesShowChatRequestAndEventRequestCounts() throws Exception {
		String me = user("Bo"), ann = user("Ann");
		// One connection's event invites all connections, which gives one event request, and a
		// third user's unaccepted request gives one request; the local store holds 3 unread chats
		// from the connected user.
		connect(ann, me);
		get("http://events-api.example/update_calendar_event?email=" + ann + "&name=Demo&from=09:30&to=10:45"
				+ "&date=15-Mar-2030&personnal=no&privacy=0&description=Talk&invite_to=all&distance=0&place=Pune"
				+ "&type=connections&fromtime=15%20Mar%202030%2009:30:00%20GMT&totime=15%20Mar%202030%2010:45:00%20GMT");
		get(B + "/connect_request?otheremail=" + me + "&selfemail=" + user("Cy"));
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.setEmail(me);
		new Chat_dbhelper(app, app).update_noti(ann, 3);

		LoggedIn_MainActivity a = open(me);
		assertEquals("3", ((TextView) a.findViewById(R.id.hub_chat_badge)).getText().toString());
		assertEquals("1", ((TextView) a.findViewById(R.id.hub_requests_badge)).getText().toString());
		assertEquals("1", ((TextView) a.findViewById(R.id.hub_event_requests_badge)).getText().toString());
	}

	@Test
	public void chatActivityBottomBarReturnsToHomeChatOrRequests() throws Exception {
		String me = user("Cat"), dan = user("Dan");
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.setEmail(me);
		int[] ids = { R.id.chat_home, R.id.chat_chat, R.id.chat_request };
		Class<?>[] screens = { Fragment_feed.class, FragmentChat.class, FragmentRequests.class };
		for (int i = 0; i < ids.length; i++) {
			// The extras a chat screen reads; the same intent is built fresh for each bottom
			// button.
			Intent chat = new Intent(app, Chat_Activity.class).putExtra("qb_id", "1").putExtra("my_name", me)
					.putExtra("my_pass", me).putExtra("my_id", "2").putExtra("selfemail", me).putExtra("email", dan)
					.putExtra("name", "Dan");
			Chat_Activity c = Robolectric.buildActivity(Chat_Activity.class, chat).setup().get();
			idle();
			click(c, ids[i]);
			Intent back = shadowOf(c).getNextStartedActivity();
			assertEquals(LoggedIn_MainActivity.class.getName(), back.getComponent().getClassName());
			LoggedIn_MainActivity a = open(back);
			assertTrue(screens[i].isInstance(shown(a)));
			assertEquals(me, a.email);
			// Checked after the hub has opened from the returned intent: chat_resume is back to 0,
			// and a title stack of one entry means the hub started fresh.
			assertEquals(0, app.getChat_resume());
			assertEquals(1, a.action_bar_titles.size());
		}
	}

	@Test
	public void homeFeedSplitsRowsAndPagesToTheEnd() throws Exception {
		String me = user("Fay");
		// Eleven connections the user made land in the connections list, and the one request the
		// user accepted is the only row in the user's own list.
		for (int i = 0; i < 11; i++)
			connect(me, user("Pal" + i));
		String gus = user("Gus");
		connect(gus, me);

		LoggedIn_MainActivity a = open(me);
		Fragment_feed feed = (Fragment_feed) shown(a);
		ListView mine = (ListView) a.findViewById(R.id.home_list_main_feed);
		ListView theirs = (ListView) a.findViewById(R.id.home_list_main_feed_2);
		assertEquals(1, mine.getAdapter().getCount());
		assertEquals(11, theirs.getAdapter().getCount());
		// The own feed fits in one page, so it stops asking for more.
		assertTrue(feed.stop_calling_feed1);
		assertEquals("Fay and Gus are now connected",
				((TextView) mine.getChildAt(0).findViewById(R.id.home_feed_description)).getText().toString());
		assertEquals(me, ((Home_feed_row_data) mine.getAdapter().getItem(0)).who_email);

		ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.flipper_home_feed);
		click(a, R.id.connection_feed_home);
		assertEquals(1, flipper.getDisplayedChild());
		// The most recently made connection comes first.
		assertEquals("Pal10 and Fay are now connected",
				((Home_feed_row_data) theirs.getAdapter().getItem(0)).description);
		click(a, R.id.activity_feed_home);
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void connectionsFeedGrowsWhenScrolledToItsEnd() throws Exception {
		String me = user("Ivy"), pal = user("Jon");
		connect(me, pal);
		// six pages, each 4 rows of the connection and 6 own rows
		for (int i = 1; i < 60; i++)
			get("http://events-api.example/update_calendar_event?email=" + (i % 10 < 4 ? pal : me) + "&name=E" + i
					+ "&from=9:0&to=10:0&date=1-May-2030&description=D&place=P&fromtime=1%20May%202030%2009:00:00%20GMT"
					+ "&totime=1%20May%202030%2010:00:00%20GMT");
		LoggedIn_MainActivity a = open(me);
		ListView mine = (ListView) a.findViewById(R.id.home_list_main_feed);
		ListView theirs = (ListView) a.findViewById(R.id.home_list_main_feed_2);
		// Scrolling the own list to its end first means the connections list is the one asked for
		// its next page when it is scrolled to its end.
		mine.setSelection(mine.getAdapter().getCount() - 1);
		idleFor(100);
		click(a, R.id.connection_feed_home);
		int before = theirs.getAdapter().getCount();
		theirs.setSelection(before - 1);
		idleFor(100);
		assertTrue(theirs.getAdapter().getCount() > before);
	}

	@Test
	public void homeFeedWithoutNetworkToasts() throws Exception {
		String me = user("Ned");
		// Going offline before opening means the first feed load finds no network, toasts and
		// leaves the list empty.
		offline();
		LoggedIn_MainActivity a = open(me);
		assertEquals("Unable to reach Servers. Please check your net connectivity and try again.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) a.findViewById(R.id.home_list_main_feed)).getAdapter().getCount());
	}

	@Test
	public void settingsTogglesSaveVaultThenRequestsShowVaultNotice() throws Exception {
		String me = user("Sid");
		LoggedIn_MainActivity a = openAt(me, 8);
		MyApplication app = (MyApplication) a.getApplication();
		// Chat sound starts off and vault at 0; each toggle flips one, and only the save button
		// sends them to the backend, whose profile then reports vault yes.
		assertFalse(app.isChat_sound());
		click(a, R.id.chat_sound_button);
		assertTrue(app.isChat_sound());
		assertEquals(0, a.vault_functionality);
		click(a, R.id.vault_toggle);
		assertEquals(1, a.vault_functionality);
		click(a, R.id.Settings_savebutton);
		assertTrue(get(B + "/retrieve_self_profile?email=" + me + "&otheremail=" + me).contains("\"vault\":\"yes\""));

		// With vault on, the requests screen opens with a vault notice.
		a.displayView(3);
		idleFor(100);
		assertTrue(((TextView) a.findViewById(R.id.textView_requests)).getText().toString().startsWith("VAULT ON"));
	}

	@Test
	public void settingsSaveWithoutNetworkToasts() throws Exception {
		LoggedIn_MainActivity a = openAt(user("Oz"), 8);
		offline();
		click(a, R.id.Settings_savebutton);
		assertEquals("Unable to reach servers. Please check connectivity and try again.",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutClearsLoginAndReturnsToStart() throws Exception {
		LoggedIn_MainActivity a = openAt(user("Lea"), 8);
		// The flag is set to true first, and since the read below defaults to true, a missing key
		// would also read true, so a false result proves logout wrote false.
		a.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("loggedin", true).commit();
		click(a, R.id.logout_button);
		assertFalse(a.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("loggedin", true));
		assertEquals(Start_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void feedbackIsStoredClearedAndThanked() throws Exception {
		String me = user("Fin");
		LoggedIn_MainActivity a = openAt(me, 9);
		EditText text = (EditText) a.findViewById(R.id.editText_feedback);
		// The ampersand, equals sign, percent sign and plus sign are special in a query string;
		// the stored text matching it shows the feedback was sent encoded.
		text.setText("Great app & more = 100% + fast");
		click(a, R.id.send_ffedback);
		assertEquals("", text.getText().toString());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thanks for your feedback"));
		// Reads the stub's private static feedback list by reflection; each entry is {email,
		// text}, and the newest is last.
		Field stored = BackendStub.class.getDeclaredField("feedback");
		stored.setAccessible(true);
		String[] last = ((List<String[]>) stored.get(null)).get(((List<String[]>) stored.get(null)).size() - 1);
		assertEquals(me, last[0]);
		assertEquals("Great app & more = 100% + fast", last[1]);
	}

	@Test
	public void repliesThatComeAfterLeavingCalendarOrFeedbackAreTakenQuietly() throws Exception {
		String me = user("Max");
		// An event today, formatted like the fromtime parameter with spaces as %20, gives the
		// calendar something to load; the date parameter uses the full month name.
		String today = String.format(Locale.US, "%1$te %1$tb %1$tY 09:00:00 GMT", new Date()).replace(" ", "%20");
		get("http://events-api.example/update_calendar_event?email=" + me + "&name=Plan&from=9:0&to=9:0&date="
				+ String.format(Locale.US, "%1$te-%1$tB-%1$tY", new Date()) + "&fromtime=" + today + "&totime=" + today);
		LoggedIn_MainActivity a = open(me);
		List<Runnable> slow = new ArrayList<Runnable>();
		// Background tasks are collected instead of run, so the calendar and feedback replies are
		// held until after the user has left those screens.
		ShadowPausedAsyncTask.overrideExecutor(slow::add);
		a.displayView(5);
		idleFor(100);
		a.onBackPressed();
		idleFor(100);
		a.displayView(9);
		idleFor(100);
		((EditText) a.findViewById(R.id.editText_feedback)).setText("Fine");
		click(a, R.id.send_ffedback);
		a.onBackPressed();
		idleFor(100);
		// Running the held replies late must leave the hub on the feed, and the feedback thanks
		// toast still appears.
		for (Runnable task : slow)
			task.run();
		idleFor(100);
		assertTrue(shown(a) instanceof Fragment_feed);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Thanks for your feedback"));
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		LoggedIn_MainActivity a = openAt(user("Eli"), 9);
		click(a, R.id.send_ffedback);
		// Empty feedback is refused with a toast.
		assertEquals("Please give some feedback.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackWithoutNetworkToasts() throws Exception {
		LoggedIn_MainActivity a = openAt(user("Ola"), 9);
		offline();
		((EditText) a.findViewById(R.id.editText_feedback)).setText("Nice");
		click(a, R.id.send_ffedback);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to reach servers"));
		// The text is kept when offline, so the user can send it again.
		assertEquals("Nice", ((EditText) a.findViewById(R.id.editText_feedback)).getText().toString());
	}
}
