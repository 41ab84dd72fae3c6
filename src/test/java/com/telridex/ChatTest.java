/*
 * Runs the chat list and chat screens end to end under Robolectric, against backend services
 * reached over HTTP through get. Helpers sign up and connect two users, open the hub on its chat
 * list, tap the first row, and build Chat_Activity from the intent that tap records. A listener on
 * the partner's chat id stands in for the partner's device. Tests then compare what the screens
 * show, what the local database holds and what the backend holds once idleFor(2500) has let the
 * delayed send finish.
 */
package com.telridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.result.Result;
import com.quickblox.module.chat.xmpp.QBPrivateChat;
import com.quickblox.module.users.QBUsers;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserResult;
import com.telridex.application.MyApplication;
import com.telridex.dbhelpers.Chat_dbhelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

public class ChatTest extends TestSupport {

	/**
	 * Base URL of the main backend; sign-up and events use their own hosts.
	 */
	static final String B = "http://backend.example";

	/** Two signed-up users, Asha and Bala, connected to each other. */
	static String[] connectedPair() throws Exception {
		return connectedPair("asha");
	}

	/**
	 * Each user is signed up and given a profile; then the first asks to connect and the second
	 * accepts with privacy 0. The result is {first email, second email}, and the first argument
	 * picks the first address's stem, which lets a test use a hyphen in it.
	 */
	static String[] connectedPair(String first) throws Exception {
		String[] ab = { uniqueEmail(first), uniqueEmail("bala") };
		String[] names = { "Asha", "Bala" };
		for (int i = 0; i < 2; i++) {
			get("http://login-backend.example/Signup?email=" + ab[i] + "&pass=pw");
			get(B + "/Profile_info_after_signup?name=" + names[i] + "&position=Dev&location=Pune&email=" + ab[i]);
		}
		get(B + "/connect_request?otheremail=" + ab[1] + "&selfemail=" + ab[0]);
		get(B + "/accept_request?otheremail=" + ab[0] + "&selfemail=" + ab[1] + "&privacy=0");
		return ab;
	}

	/** Signs in as email and opens the chat list. */
	static LoggedIn_MainActivity chatList(String email) {
		// The email extra says whose hub this is, and displayView(2) switches it to the chat list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoggedIn_MainActivity.class)
				.putExtra("email", email);
		LoggedIn_MainActivity hub = Robolectric.buildActivity(LoggedIn_MainActivity.class, intent).setup().visible()
				.get();
		// idle lets the hub finish starting before the screen switch, and idleFor(100) gives the
		// list time to fill its rows.
		idle();
		hub.displayView(2);
		idleFor(100);
		return hub;
	}

	static View firstRow(LoggedIn_MainActivity hub) {
		idleFor(100);
		// getChildAt(0) is the first laid-out row and is null while the list is empty.
		return ((ListView) hub.findViewById(R.id.chat_list_main_feed)).getChildAt(0);
	}

	/** Taps the partner's row in the chat list and opens the chat the tap asks for. */
	static Chat_Activity openChat(LoggedIn_MainActivity hub) {
		// The click only records an intent; building the chat from that intent means the chat sees
		// exactly the extras the row set.
		firstRow(hub).performClick();
		Intent started = shadowOf(hub).getNextStartedActivity();
		Chat_Activity chat = Robolectric.buildActivity(Chat_Activity.class, started).setup().visible().get();
		idle();
		return chat;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void type(Chat_Activity chat, String message) {
		((EditText) chat.findViewById(R.id.chat_activity_editText1)).setText(message);
		chat.findViewById(R.id.chat_activity_send).performClick();
	}

	/** Signs email up at the chat service, as sign-up does, and gives the backend its chat id. */
	static int chatId(String email) throws Exception {
		// Login and password are both the email; the sign-up result is not checked.
		QBUsers.signUp(new QBUser(email, email), new QBCallbackImpl());
		int[] id = new int[1];
		// The id goes through a one-element array because the callback can only capture final
		// variables; id[0] is read right after the call, so this needs the callback to run before
		// getUserByLogin returns.
		QBUsers.getUserByLogin(email, new QBCallbackImpl() {
			@Override
			public void onComplete(Result result) {
				id[0] = ((QBUserResult) result).getUser().getId();
			}
		});
		get(B + "/save_qb_credentials?email=" + email + "&userid=" + id[0]);
		return id[0];
	}

	/** The partner's device, listening at its chat id: what reaches it. */
	static List<String> device(int id) {
		// Every message delivered to id is appended in arrival order, and the list stays live, so
		// callers read it after they act.
		List<String> got = new ArrayList<String>();
		new QBPrivateChat().addChatMessageListener(id, got::add);
		return got;
	}

	static String last(Chat_Activity chat) {
		// Text of the newest message; this throws when the chat is empty.
		return chat.chat_messages.get(chat.chat_messages.size() - 1).comment;
	}

	/**
	 * Captured when the class loads so restoreZone can undo any zone a test sets.
	 */
	static final TimeZone ZONE = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(ZONE);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command draws, where a stored picture is decoded natively
	public void chatListShowsConnectionWithWaitingMessageAndTapOpensChat() throws Exception {
		String[] ab = connectedPair();
		// Raw PNG bytes become the first user's picture; setDoOutput makes the request a POST
		// carrying them as its body.
		HttpURLConnection up = (HttpURLConnection) new URL(B + "/Upload_image?name=" + ab[0]).openConnection();
		up.setDoOutput(true);
		try (OutputStream out = up.getOutputStream()) {
			out.write(Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png")));
		}
		assertEquals(200, up.getResponseCode());
		get(B + "/update_message?email_from=" + ab[0] + "&email_to=" + ab[1] + "&msg=Hello%20Bala");

		chatList(ab[1]); // stores Asha's picture, which the second opening reads back
		LoggedIn_MainActivity hub = chatList(ab[1]);
		View row = firstRow(hub);
		assertEquals(1, ((ListView) hub.findViewById(R.id.chat_list_main_feed)).getCount());
		assertEquals("Asha", text(row, R.id.listTitle));
		assertEquals("Hello Bala", text(row, R.id.listmessage));
		// One update_message leaves an unread count of 1 on the row, and the hub badge below shows
		// the same total.
		assertEquals("1", text(row, R.id.chat_row_noti));
		((BaseAdapter) ((ListView) hub.findViewById(R.id.chat_list_main_feed)).getAdapter()).notifyDataSetChanged();
		assertEquals("1", text(firstRow(hub), R.id.chat_row_noti)); // drawn again, still the stored count
		assertEquals(View.VISIBLE, row.findViewById(R.id.chat_row_noti).getVisibility());
		assertNotNull(((ImageView) row.findViewById(R.id.listImage)).getDrawable());
		assertEquals("1", ((TextView) hub.findViewById(R.id.hub_chat_badge)).getText().toString());

		// Opening the chat clears the unread marker in three places: the row badge becomes
		// invisible, the hub badge is gone and the stored count is 0.
		row.performClick();
		Intent started = shadowOf(hub).getNextStartedActivity();
		assertEquals(Chat_Activity.class.getName(), started.getComponent().getClassName());
		assertEquals(ab[0], started.getStringExtra("email"));
		assertEquals(ab[1], started.getStringExtra("selfemail"));
		// my_name carries the viewer's email, the same value as selfemail.
		assertEquals(ab[1], started.getStringExtra("my_name"));
		assertEquals(View.INVISIBLE, firstRow(hub).findViewById(R.id.chat_row_noti).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.hub_chat_badge).getVisibility());
		assertEquals(0, new Chat_dbhelper(hub, (MyApplication) hub.getApplication()).get_noti(ab[0]));
	}

	@Test
	public void sentMessageWaitsThenGoesThroughBackendAndPartnerReadsIt() throws Exception {
		String[] ab = connectedPair();
		// A zone with a half-hour offset makes any slip between GMT and local time show up as
		// minutes, not just whole hours.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
		Chat_Activity chat = openChat(chatList(ab[0]));
		type(chat, "Hi Bala, coffee?");
		// The typed message is appended last, right-aligned (left false), and shows "sending..."
		// until the delayed send runs; it is already stored locally before that.
		Chat_message mine = chat.chat_messages.get(chat.chat_messages.size() - 1);
		assertFalse(mine.left);
		assertEquals("sending...", mine.status);
		assertEquals("Hi Bala, coffee?",
				new Chat_dbhelper(chat, (MyApplication) chat.getApplication()).get_last_msg(ab[1]).getComment());

		// 2500 ms passes the send delay, after which the status is blank.
		idleFor(2500);
		assertEquals("", mine.status);

		LoggedIn_MainActivity hub = chatList(ab[1]);
		assertEquals("Hi Bala, coffee?", text(firstRow(hub), R.id.listmessage));
		Chat_Activity partner = openChat(hub);
		Chat_message got = partner.chat_messages.get(partner.chat_messages.size() - 1);
		assertTrue(got.left);
		assertEquals("Hi Bala, coffee?", got.comment);
		// Times are compared as minutes on a 12-hour clock because rows show AM/PM. The check
		// passes when they differ by at most one minute: sent 11:59 gives 719 and shown 12:00
		// gives 0, so apart is -719, and floorMod(-718, 720) = 2 passes; a 330-minute shift fails.
		int apart = (got.getHours() % 12 * 60 + got.getMinutes()) - (mine.getHours() % 12 * 60 + mine.getMinutes());
		assertTrue("shown in local time", Math.floorMod(apart + 1, 720) <= 2);
		View line = ((ListView) partner.findViewById(R.id.chat_activity_listView)).getChildAt(0);
		assertEquals("Hi Bala, coffee?", text(line, R.id.chat_comment));
		// The status line is day-month-year, two spaces, then hour:minutes and AM or PM.
		assertTrue(text(line, R.id.chat_comment_status).matches("\\d+-\\d+-\\d{4}  \\d+:\\d\\d [AP]M"));
	}

	@Test
	public void openChatShowsPartnersMessageAtOnceAndConfirmsIt() throws Exception {
		String[] ab = connectedPair();
		int asha = chatId(ab[0]), bala = chatId(ab[1]);
		List<String> balasDevice = device(bala);
		Chat_Activity chat = openChat(chatList(ab[0]));
		// Sent to the first user's chat id with the sender suffix "-email,id" that the app itself
		// appends; the chat shows only the text before that suffix and replies "received" to the
		// id in it.
		new QBPrivateChat().sendMessage(asha, "Lunch at one?-" + ab[1] + "," + bala);
		idle();
		assertTrue(chat.chat_messages.get(chat.chat_messages.size() - 1).left);
		assertEquals("Lunch at one?", last(chat));
		assertEquals(List.of("received"), balasDevice);
	}

	@Test
	public void sentMessageConfirmedByPartnersDeviceSkipsTheBackend() throws Exception {
		String[] ab = connectedPair();
		int asha = chatId(ab[0]), bala = chatId(ab[1]);
		List<String> balasDevice = device(bala);
		Chat_Activity chat = openChat(chatList(ab[0]));
		type(chat, "See you there");
		// A send goes straight to the partner's chat id, with the sender's own email and chat id
		// added after a hyphen.
		assertEquals(List.of("See you there-" + ab[0] + "," + asha), balasDevice);
		// A receipt that arrives before the delay clears the status, and the delayed backend send
		// is then dropped, so the backend query below returns an empty JSON array.
		new QBPrivateChat().sendMessage(asha, "received");
		idle();
		assertEquals("", chat.chat_messages.get(chat.chat_messages.size() - 1).status);
		idleFor(2500);
		assertEquals("[]", get(B + "/get_msgs_new?email_from=" + ab[1] + "&email_to=" + ab[0]).trim());
	}

	@Test
	public void messageWithChatClosedRaisesBadgeAndIsInTheChat() throws Exception {
		String[] ab = connectedPair();
		int asha = chatId(ab[0]), bala = chatId(ab[1]);
		List<String> balasDevice = device(bala);
		LoggedIn_MainActivity hub = HubTest.open(ab[0]);
		((MyApplication) hub.getApplication()).setChat_sound(true);
		new QBPrivateChat().sendMessage(asha, "Are you free?-" + ab[1] + "," + bala);
		idle();
		// With no chat open, the message still raises the hub's chat badge and is confirmed to the
		// sender.
		assertEquals("1", ((TextView) hub.findViewById(R.id.hub_chat_badge)).getText().toString());
		assertEquals(List.of("received"), balasDevice);
		hub.displayView(2);
		assertEquals("1", text(firstRow(hub), R.id.chat_row_noti));
		assertEquals("Are you free?", last(openChat(hub)));
	}

	@Test
	public void longChatShowsTheNewestHundredOldestFirst() throws Exception {
		String[] ab = connectedPair();
		LoggedIn_MainActivity hub = chatList(ab[0]);
		Chat_dbhelper db = new Chat_dbhelper(hub, (MyApplication) hub.getApplication());
		// 101 stored messages, but the chat loads only the newest 100, oldest first, so "message
		// 1" is dropped and index 0 is "message 2".
		for (int i = 1; i <= 101; i++)
			db.insert_msg(ab[1], "to", "message " + i, 1);
		Chat_Activity chat = openChat(hub);
		assertEquals(100, chat.chat_messages.size());
		assertEquals("message 2", chat.chat_messages.get(0).comment);
		assertEquals("message 101", last(chat));
	}

	@Test
	public void emptyMessageIsNotSent() throws Exception {
		String[] ab = connectedPair();
		Chat_Activity chat = openChat(chatList(ab[0]));
		// Empty text adds nothing locally and, even after the delay, sends nothing to the backend.
		type(chat, "");
		idleFor(2500);
		assertTrue(chat.chat_messages.isEmpty());
		assertEquals("[]", get(B + "/get_msgs_new?email_from=" + ab[1] + "&email_to=" + ab[0]).trim());
	}

	@Test
	public void bottomBarAndBackReturnToHub() throws Exception {
		String[] ab = connectedPair();
		Chat_Activity chat = openChat(chatList(ab[0]));
		MyApplication app = (MyApplication) chat.getApplication();
		assertNull("only the chat's own bar", chat.getActionBar());
		// The requests button starts the hub, records screen 3 as current, clears the present chat
		// partner, sets chat_resume to 1 and finishes the chat; a hub built from that intent shows
		// FragmentRequests.
		chat.findViewById(R.id.chat_request).performClick();
		Intent hub = shadowOf(chat).getNextStartedActivity();
		assertEquals(LoggedIn_MainActivity.class.getName(), hub.getComponent().getClassName());
		assertEquals(3, app.getCurrent_frag());
		assertEquals("", app.getPresent_chat_with());
		assertEquals(1, app.getChat_resume());
		assertTrue(chat.isFinishing());
		LoggedIn_MainActivity back = Robolectric.buildActivity(LoggedIn_MainActivity.class, hub).setup().get();
		idle();
		assertTrue(back.getFragmentManager().findFragmentById(R.id.frame_container) instanceof FragmentRequests);

		chat = openChat(chatList(ab[0]));
		// Back also returns to the hub, finishes the chat and clears the present partner.
		chat.onBackPressed();
		assertEquals(LoggedIn_MainActivity.class.getName(),
				shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		assertTrue(chat.isFinishing());
		assertEquals("", app.getPresent_chat_with());
	}
	@Test
	public void partnersMessageWhileReceiptAwaitedIsShownWholeAndNothingIsResent() throws Exception {
		String[] ab = connectedPair();
		int asha = chatId(ab[0]), bala = chatId(ab[1]);
		device(bala);
		Chat_Activity chat = openChat(chatList(ab[0]));
		type(chat, "See you there");
		// The text holds a hyphen of its own and arrives while the user's own message is still
		// waiting for a receipt; only the trailing sender suffix may be cut off, so it shows
		// whole.
		new QBPrivateChat().sendMessage(asha, "At 5-6 pm?-" + ab[1] + "," + bala);
		idle();
		assertEquals("At 5-6 pm?", last(chat));
		new QBPrivateChat().sendMessage(asha, "received");
		idle();
		// The partner's message was appended after the user's own, so the own message is second
		// from last, and the later receipt still clears its status.
		Chat_message mine = chat.chat_messages.get(chat.chat_messages.size() - 2);
		assertEquals("See you there", mine.comment);
		assertEquals("", mine.status);
		assertEquals("At 5-6 pm?", last(chat));
		idleFor(2500);
		assertEquals("[]", get(B + "/get_msgs_new?email_from=" + ab[1] + "&email_to=" + ab[0]).trim());
	}

	@Test
	public void unconfirmedMessageAfterConfirmedOneGoesThroughBackendWhole() throws Exception {
		String[] ab = connectedPair();
		int asha = chatId(ab[0]), bala = chatId(ab[1]);
		device(bala);
		Chat_Activity chat = openChat(chatList(ab[0]));
		type(chat, "Coffee?");
		new QBPrivateChat().sendMessage(asha, "received");
		idle();
		// The first message was confirmed and this one is not, so only this one reaches the
		// backend; the ampersand survives, so the text is not cut at the & of the query string.
		type(chat, "Tea & cake?");
		idleFor(2500);
		JSONArray got = new JSONArray(get(B + "/get_msgs_new?email_from=" + ab[1] + "&email_to=" + ab[0]));
		assertEquals(1, got.length());
		assertEquals("Tea & cake?", got.getJSONObject(0).getString("msg"));
	}

	@Test
	public void chatPausedOrStoppedAndResumedShowsEachPartnersMessageOnce() throws Exception {
		String[] ab = connectedPair();
		int asha = chatId(ab[0]), bala = chatId(ab[1]);
		device(bala);
		LoggedIn_MainActivity hub = chatList(ab[0]);
		firstRow(hub).performClick();
		ActivityController<Chat_Activity> controller = Robolectric
				.buildActivity(Chat_Activity.class, shadowOf(hub).getNextStartedActivity()).setup().visible();
		idle();
		// A pause and resume, then a full stop and restart, must each leave the chat listening
		// once, so every incoming message appears exactly once.
		controller.pause().resume();
		new QBPrivateChat().sendMessage(asha, "Hello-" + ab[1] + "," + bala);
		idle();
		controller.pause().stop().restart().start().resume();
		new QBPrivateChat().sendMessage(asha, "Still there?-" + ab[1] + "," + bala);
		idle();
		List<String> shown = new ArrayList<String>();
		for (Chat_message m : controller.get().chat_messages)
			shown.add(m.comment);
		assertEquals(List.of("Hello", "Still there?"), shown);
	}

	@Test
	public void leavingTheChatTellsTheBackendItsMessagesAreRead() throws Exception {
		String[] ab = connectedPair();
		Chat_Activity chat = openChat(chatList(ab[0]));
		List<String> asked = new ArrayList<String>();
		Logger headers = Logger.getLogger("org.apache.http.headers"); // the HTTP client logs each request line here
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				asked.add(String.valueOf(record.getMessage()));
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// Level.ALL makes the request lines publish; the finally block removes the handler and
		// sets the level back to null, which inherits the parent's level again, so other tests see
		// the logger unchanged.
		headers.setLevel(Level.ALL);
		headers.addHandler(handler);
		try {
			chat.onBackPressed();
			idle();
		} finally {
			headers.removeHandler(handler);
			headers.setLevel(null);
		}
		// The s_id value is not fixed, so only the request line up to it is matched.
		String read = ">> GET /Set_messages_as_read?email_from=" + ab[0] + "&email_to=" + ab[1] + "&s_id=";
		assertTrue(asked.toString(), asked.stream().anyMatch(line -> line.startsWith(read)));
	}

	@Test
	public void hyphenatedEmailKeepsItsChatAndListShowsTheLatestMessage() throws Exception {
		// The first address's stem contains a hyphen; the partner then sends two messages through
		// the backend.
		String[] ab = connectedPair("asha-k");
		get(B + "/update_message?email_from=" + ab[1] + "&email_to=" + ab[0] + "&msg=Hi");
		get(B + "/update_message?email_from=" + ab[1] + "&email_to=" + ab[0] + "&msg=Asha");
		View row = firstRow(chatList(ab[0]));
		assertEquals("Asha", text(row, R.id.listmessage));
		// The row shows the newer message, and its count is 2, one for each message.
		assertEquals("2", text(row, R.id.chat_row_noti));
		// List.of over toArray gives a List of Object that compares element by element with the
		// expected strings.
		assertEquals(List.of("Hi", "Asha"), List.of(openChat(chatList(ab[0])).chat_messages.stream().map(m -> m.comment).toArray()));
	}

	@Test
	public void chatListRowsKeepTheirOwnPictureAndCountThroughBackAndAFailedLoad() throws Exception {
		String[] ab = connectedPair();
		// A third user, connected to the first and without a picture, gives the list two rows.
		String chitra = uniqueEmail("chitra");
		get("http://login-backend.example/Signup?email=" + chitra + "&pass=pw");
		get(B + "/Profile_info_after_signup?name=Chitra&position=Dev&location=Pune&email=" + chitra);
		get(B + "/connect_request?otheremail=" + chitra + "&selfemail=" + ab[0]);
		get(B + "/accept_request?otheremail=" + ab[0] + "&selfemail=" + chitra + "&privacy=0");
		LoggedIn_MainActivity hub = chatList(ab[0]);
		// Going to requests and back rebuilds the chat list from the back stack before the rows
		// are checked.
		hub.displayView(3);
		idle();
		hub.onBackPressed();
		idleFor(100);
		FragmentChat list = (FragmentChat) hub.getFragmentManager().findFragmentById(R.id.frame_container);
		ListView view = (ListView) hub.findViewById(R.id.chat_list_main_feed);
		assertEquals(2, view.getCount());
		// The first entry gets a bitmap and the second none, so drawing row 1 into row 0's view
		// must clear the picture rather than keep it.
		list.entries.get(0).bits = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		list.entries.get(1).bits = null;
		View row = list.adapter.getView(0, null, view);
		assertNotNull(((ImageView) row.findViewById(R.id.listImage)).getDrawable());
		row = list.adapter.getView(1, row, view); // the row recycled for Chitra, who has no picture
		assertNull(((ImageView) row.findViewById(R.id.listImage)).getDrawable());

		// A load from port 81 of the backend host, the failed load the test name refers to;
		// afterwards the list must still hold its two rows.
		new LoadUsers(list.adapter, hub, list).execute("http://backend.example:81/user_connections?email=" + ab[0]);
		idle();
		assertEquals(2, view.getCount());
	}
}
