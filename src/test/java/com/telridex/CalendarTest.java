/*
 * Robolectric tests for the calendar screen, each run against a pair of newly signed-up users
 * whose connection has been accepted. The helpers open FragmentCalendar inside
 * LoggedIn_MainActivity and locate day cells by their tags in the laid-out grid. They read event
 * rows straight from the list container and seed or read events by calling the backend directly.
 * Every UI action is followed by idle() so that queued work and async results have run before the
 * asserts.
 */
package com.telridex;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CalendarTest extends TestSupport {

	String me, friend;
	/**
	 * Taken once per test instance; every expected month, year and day below comes from this one
	 * value.
	 */
	final Calendar now = Calendar.getInstance();
	final int year = now.get(YEAR);

	@Before
	public void twoConnectedUsers() throws Exception {
		me = uniqueEmail("planner");
		friend = uniqueEmail("guest");
		get("http://login-backend.example/Signup?email=" + me + "&pass=pw");
		get("http://login-backend.example/Signup?email=" + friend + "&pass=pw");
		get("http://backend.example/connect_request?otheremail=" + friend + "&selfemail=" + me);
		// The accept call must answer "yes", so every test starts with the two users connected and
		// the friend able to receive invitations.
		assertEquals("yes", get("http://backend.example/accept_request?otheremail=" + me + "&selfemail=" + friend));
	}

	@Test
	public void gridShowsTodayAndArrowsCrossTheYear() {
		FragmentCalendar f = open();
		assertEquals(monthName(now.get(MONTH)) + " " + year, text(f, R.id.currentMonth));
		Button today = day(f, now.get(DAY_OF_MONTH), now.get(MONTH), year);
		// Today's cell in the current month is drawn in red.
		assertEquals(f.getResources().getColor(R.color.red), today.getCurrentTextColor());
		// Twelve clicks back reach the same month one year earlier, where the same day is drawn
		// light gray and not red.
		for (int i = 0; i < 12; i++)
			click(f, R.id.prevMonth);
		int lastYears = day(f, now.get(DAY_OF_MONTH), now.get(MONTH), year - 1).getCurrentTextColor();
		assertEquals(f.getResources().getColor(R.color.lightgray02), lastYears);
		for (int i = 0; i < 12; i++)
			click(f, R.id.nextMonth);

		// Advances from the current month to December; when the current month is March, for
		// example, this makes nine clicks.
		for (int m = now.get(MONTH); m < 11; m++)
			click(f, R.id.nextMonth);
		assertEquals("December " + year, text(f, R.id.currentMonth));
		click(f, R.id.nextMonth);
		assertEquals("January " + (year + 1), text(f, R.id.currentMonth));
		// day throws if no clickable cell has that tag, so this call alone checks that January 15
		// of the next year is on screen.
		day(f, 15, 0, year + 1);
		click(f, R.id.prevMonth);
		assertEquals("December " + year, text(f, R.id.currentMonth));
		day(f, 15, 11, year);
	}

	@Test
	public void monthEventsListInLocalTimeByDayAndAll() throws Exception {
		int month = now.get(MONTH);
		// Breakfast runs 09:05 to 10:30 on day 4 and Review runs 14:30 to 16:00 on day 21, both in
		// the current month; the rows must show them in this order.
		addAtBackend("Breakfast", 4, 9, 5, 10, 30);
		addAtBackend("Review", 21, 14, 30, 16, 0);
		FragmentCalendar f = open();
		assertEquals(List.of("Breakfast", "Review"), shown(f));
		View row = rows(f).get(0);
		// Times appear in 12-hour form with AM/PM, and the date as two-digit month, day and year
		// in that order.
		assertEquals(String.format("Time: 09:05 AM - 10:30 AM\nDate: %02d/04/%d", month + 1, year),
				((TextView) row.findViewById(R.id.textViewLastName)).getText().toString());
		assertEquals("Time Zone: " + TimeZone.getDefault().getDisplayName(),
				((TextView) row.findViewById(R.id.textViewtimezone)).getText().toString());
		assertEquals(String.format("Time: 02:30 PM - 04:00 PM\nDate: %02d/21/%d", month + 1, year),
				((TextView) rows(f).get(1).findViewById(R.id.textViewLastName)).getText().toString());

		// The next month has no events, and going back shows the month again.
		click(f, R.id.nextMonth);
		assertEquals(List.of(), shown(f));
		click(f, R.id.prevMonth);
		// Clicking a day narrows the list to that day's events, day 5 has none, and All Events
		// shows the whole month again with its heading.
		day(f, 21, month, year).performClick();
		assertEquals(List.of("Review"), shown(f));
		day(f, 5, month, year).performClick();
		assertEquals(List.of(), shown(f));
		click(f, R.id.allEvents);
		assertEquals(List.of("Breakfast", "Review"), shown(f));
		assertEquals("All Events", text(f, R.id.selected_date_text_card_calendar));
	}

	@Test
	public void addEventWithoutDayToasts() {
		FragmentCalendar f = open();
		click(f, R.id.addEvent);
		assertEquals("Select a Date by clicking on any date", ShadowToast.getTextOfLatestToast());
		// Without a selected day, no dialog is created at all.
		assertNull(f.myDialog);
	}

	@Test
	public void addEventWithMissingFieldToasts() throws Exception {
		FragmentCalendar f = open();
		day(f, 15, now.get(MONTH), year).performClick();
		click(f, R.id.addEvent);
		((EditText) f.myDialog.findViewById(R.id.addevent_name)).setText("Lunch");
		((EditText) f.myDialog.findViewById(R.id.addevent_description)).setText("Team lunch");
		f.myDialog.findViewById(R.id.addevent_save).performClick();
		idle();
		assertEquals("Complete all fields", ShadowToast.getTextOfLatestToast());
		assertTrue(f.myDialog.isShowing());
		// Only name and description are filled, so the dialog stays open and nothing is stored;
		// the month query returns an empty string.
		assertEquals("", monthAtBackend(me));
	}

	@Test
	public void addEventShowsStoresAndInvitesConnection() throws Exception {
		FragmentCalendar f = open();
		int month = now.get(MONTH);
		day(f, 15, month, year).performClick();
		click(f, R.id.addEvent);
		((EditText) f.myDialog.findViewById(R.id.addevent_name)).setText("Standup");
		AutoCompleteTextView place = (AutoCompleteTextView) f.myDialog.findViewById(R.id.addevent_place);
		place.setText("ban");
		// The place filter fetches on a worker thread and publishes on the main thread, so the
		// loop sleeps and idles for up to 100 rounds of 50 ms until suggestions arrive.
		for (int i = 0; i < 100 && place.getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			idle();
		}
		// The backend returns three suggestions for "ban", and the first one is used as the place.
		assertEquals(3, place.getAdapter().getCount());
		assertEquals("Bangalore, Karnataka, India", place.getAdapter().getItem(0));
		place.setText((String) place.getAdapter().getItem(0));
		((EditText) f.myDialog.findViewById(R.id.addevent_description)).setText("Daily sync");
		pickTime(f, R.id.addevent_from_time, 9, 5);
		pickTime(f, R.id.addevent_totime, 14, 30);
		assertEquals("09:05 AM", ((Button) f.myDialog.findViewById(R.id.addevent_from_time)).getText().toString());

		TextView dist = (TextView) f.myDialog.findViewById(R.id.addevent_distance);
		// Choosing nearby connections turns the seek bar into a distance in miles; switching to
		// all connections replaces it with "not considering".
		f.myDialog.findViewById(R.id.add_event_radio_nearbyconnections).performClick();
		((SeekBar) f.myDialog.findViewById(R.id.addevent_dialog_seekbar)).setProgress(25);
		assertEquals("25 miles", dist.getText().toString());
		f.myDialog.findViewById(R.id.add_event_radio_allconnections).performClick();
		assertEquals("not considering", dist.getText().toString());

		f.myDialog.findViewById(R.id.addevent_save).performClick();
		idle();
		// A complete form closes the dialog and shows the event at once.
		assertFalse(f.myDialog.isShowing());
		assertEquals(List.of("Standup"), shown(f));
		assertEquals(String.format("Time: 09:05 AM - 02:30 PM\nDate: %02d/15/%d", month + 1, year),
				((TextView) rows(f).get(0).findViewById(R.id.textViewLastName)).getText().toString());
		assertTrue(monthAtBackend(me).contains("\"place\":\"Bangalore, Karnataka, India\""));
		String invited = get("http://api.backend.example/Retrieve_event_requests?email=" + friend);
		// The friend's invitation keeps the times in 24-hour form, while the row above shows
		// "02:30 PM".
		assertTrue(invited.contains("\"name\":\"Standup\"") && invited.contains("\"time\":\"09:05 - 14:30\""));
	}

	@Test
	public void eventTextKeepsItsAmpersandsAndTheNextEventNeedsItsOwnTimes() throws Exception {
		FragmentCalendar f = open();
		day(f, 15, now.get(MONTH), year).performClick();
		// Names and descriptions containing &, = and + must reach the backend unchanged. The
		// second event gets no times of its own, so the picked times of the first must not carry
		// over into the next dialog.
		for (String name : new String[] { "Q&A", "Retro" }) {
			click(f, R.id.addEvent);
			((EditText) f.myDialog.findViewById(R.id.addevent_name)).setText(name);
			((EditText) f.myDialog.findViewById(R.id.addevent_description)).setText("Plan & build = done + more");
			((EditText) f.myDialog.findViewById(R.id.addevent_place)).setText("Rome");
			if (name.equals("Q&A")) {
				pickTime(f, R.id.addevent_from_time, 9, 0);
				pickTime(f, R.id.addevent_totime, 10, 0);
			}
			f.myDialog.findViewById(R.id.addevent_save).performClick();
			idle();
		}
		// Retro is refused for its missing times, its dialog stays open, and only Q&A exists in
		// the list and at the backend.
		assertEquals("Complete all fields", ShadowToast.getTextOfLatestToast());
		assertTrue(f.myDialog.isShowing());
		assertEquals(List.of("Q&A"), shown(f));
		String stored = monthAtBackend(me);
		assertTrue(stored.contains("\"name\":\"Q&A\"")
				&& stored.contains("\"description\":\"Plan & build = done + more\""));
		assertFalse(stored.contains("Retro"));
	}

	@Test
	public void noNetworkToastsAndLeavesAnEmptyList() {
		FragmentCalendar f = open();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes every later connectivity check fail.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(f, R.id.nextMonth);
		assertEquals("Unable to reach servers. Please recheck net connectivity.", ShadowToast.getTextOfLatestToast());
		// The month change shows the connectivity toast and leaves the data list empty.
		assertTrue(f.mArrayListData.isEmpty());
		// Picks day 15 of the next month, wrapping December to January of the next year: month 11
		// becomes (11 + 1) % 12 = 0.
		day(f, 15, (now.get(MONTH) + 1) % 12, now.get(MONTH) == 11 ? year + 1 : year).performClick();
		assertEquals(List.of(), shown(f));
	}

	// ---- helpers

	private FragmentCalendar open() {
		// The logged-in activity takes the user from the "email" extra. displayView(5) must put a
		// FragmentCalendar into frame_container, or the cast below fails.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoggedIn_MainActivity.class)
				.putExtra("email", me);
		LoggedIn_MainActivity hub = Robolectric.buildActivity(LoggedIn_MainActivity.class, intent).setup().visible()
				.get();
		hub.displayView(5);
		idle();
		return (FragmentCalendar) hub.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	private void addAtBackend(String name, int day, int fh, int fm, int th, int tm) throws Exception {
		// The GMT strings match the pattern "d MMM yyyy HH:mm:ss 'GMT'" and are URL-encoded for
		// their spaces and colons. The plain from and to values are not zero-padded, so 9 and 5
		// are sent as "9:5".
		SimpleDateFormat gmt = new SimpleDateFormat("d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Both times use the current local time zone, which the list is expected to show back
		// unchanged.
		Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
		from.set(year, now.get(MONTH), day, fh, fm, 0);
		to.set(year, now.get(MONTH), day, th, tm, 0);
		get("http://events-api.example/update_calendar_event?email=" + me + "&name=" + name + "&from=" + fh + ":" + fm
				+ "&to=" + th + ":" + tm + "&date=" + day + "-" + monthName(now.get(MONTH)) + "-" + year
				+ "&personnal=no&privacy=0&description=About+" + name + "&invite_to=all&distance=0&place=Paris&type=connections"
				+ "&fromtime=" + URLEncoder.encode(gmt.format(from.getTime()), "UTF-8")
				+ "&totime=" + URLEncoder.encode(gmt.format(to.getTime()), "UTF-8"));
	}

	private String monthAtBackend(String email) throws Exception {
		// The backend's month parameter is 1-based, as "month,year", while Calendar.MONTH is
		// 0-based.
		return get("http://events-api.example/retrieve_events_month?email=" + email + "&date=" + (now.get(MONTH) + 1)
				+ "," + year);
	}

	private void pickTime(FragmentCalendar f, int button, int hour, int minute) {
		// Opens the picker from the dialog's button, sets the time, confirms with the positive
		// button and idles so the button text updates.
		f.myDialog.findViewById(button).performClick();
		f.mTimePicker.updateTime(hour, minute);
		f.mTimePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String monthName(int month) {
		// Indexed 0 to 11 to match Calendar.MONTH.
		String[] names = { "January", "February", "March", "April", "May", "June", "July", "August", "September",
				"October", "November", "December" };
		return names[month];
	}

	private static void click(FragmentCalendar f, int id) {
		// idle() follows each click so the fragment's posted work and finished requests have run
		// before the caller asserts.
		f.rootView.findViewById(id).performClick();
		idle();
	}

	private static String text(FragmentCalendar f, int id) {
		return ((TextView) f.rootView.findViewById(id)).getText().toString();
	}

	/** The grid's button for a day, as laid out on screen. */
	private static Button day(FragmentCalendar f, int day, int month, int year) {
		GridView grid = (GridView) f.rootView.findViewById(R.id.calendar);
		// A GridView creates its children only once laid out, so it is measured at an exact width
		// of 700 and at most 2000 high, then laid out before its children are searched.
		grid.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
		grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
		// Cells are tagged as day, month name and year joined by hyphens.
		String tag = day + "-" + monthName(month) + "-" + year;
		for (int i = 0; i < grid.getChildCount(); i++) {
			Button b = (Button) grid.getChildAt(i).findViewById(R.id.calendar_day_gridcell);
			// Only a clickable cell matches, so a cell with the same tag that is not clickable is
			// skipped.
			if (tag.equals(b.getTag()) && b.isClickable())
				return b;
		}
		throw new AssertionError("no cell " + tag);
	}

	private static List<View> rows(FragmentCalendar f) {
		// Reads the rows directly from the linear_listview container; their order is the order
		// shown on screen.
		ViewGroup list = (ViewGroup) f.rootView.findViewById(R.id.linear_listview);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(list.getChildAt(i));
		return rows;
	}

	private static List<String> shown(FragmentCalendar f) {
		List<String> names = new ArrayList<String>();
		// Each row's name view gives the event name, so the result can be compared with a plain
		// list.
		for (View row : rows(f))
			names.add(((TextView) row.findViewById(R.id.textViewName)).getText().toString());
		return names;
	}
}
