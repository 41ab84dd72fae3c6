/*
 * Drives the app's signed-out flows end to end under Robolectric: splash, welcome pager, login,
 * signup with a profile picture, forgot-password, LinkedIn sign-in, and the seeking/providing
 * choices after a first login. Each test first sets up backend state over plain HTTP through
 * registered and saveWilling. It then launches Start_Activity and acts on views by id through
 * click and type. Results are read from the fragment in frame_container, the latest toast, or the
 * next started activity. click idles the main looper after each tap so replies have landed before
 * assertions; type only sets text. Flows that end in the hub are checked by assertHubOpenedFor.
 */
package com.telridex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.quickblox.core.QBCallbackImpl;
import com.quickblox.module.users.QBUsers;
import com.quickblox.module.users.model.QBUser;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PreLoginTest extends TestSupport {

	/**
	 * Base of the login backend; Signup, Login_check, Linkedin_login and the LinkedIn auth page
	 * URLs are built on it.
	 */
	static final String LOGIN = "http://login-backend.example/";
	/**
	 * Set by launch and reassigned after every recreate, since the controller then holds a new
	 * instance; all helpers read this field.
	 */
	Start_Activity activity;

	/** Launches the app and waits past the splash. */
	private void launch() {
		activity = Robolectric.buildActivity(Start_Activity.class).setup().visible().get();
		// After 3000 ms the splash has handed over, so the welcome fragment is on top when launch
		// returns.
		idleFor(3000);
	}

	private Fragment top() {
		// The flow's position is checked by the type of whatever fragment frame_container holds
		// now.
		return activity.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	private void click(int id) {
		// Looked up on the activity so views of any attached fragment are found; idle then runs
		// queued looper work such as finished request callbacks.
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Looks the field up in the top fragment's view and does not idle, so nothing runs until the
	 * next click.
	 */
	private void type(int id, String text) {
		((EditText) top().getView().findViewById(id)).setText(text);
	}

	private String toast() {
		// Only the most recent toast is returned, so each assertion must come right after the
		// action that raised its toast.
		return ShadowToast.getTextOfLatestToast();
	}

	private Intent started() {
		// Each call takes the next intent off the shadow's queue; a second call yields the
		// following one or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Saves seeking/providing, so Login_check no longer says first login. */
	private static String saveWilling(String email) throws Exception {
		get("http://app-server.example/Save_seeking_providing?email=" + email + "&provide=1,0,0,0,0,0,0,0,0,0,0,0,0"
				+ "&seek=1,0,0,0,0,0,0,0,0,0,0,0,0&lati=1&longi=1");
		// Returned unchanged so calls nest as saveWilling(registered(...)); the thirteen
		// comma-separated flags set the first seek and the first provide entry.
		return email;
	}

	/** A member registered with password "pw". */
	private static String registered(String name) throws Exception {
		// A fresh address per call keeps the Signup below from meeting an already registered
		// email, which the backend answers with an error.
		String email = uniqueEmail(name);
		get(LOGIN + "Signup?email=" + email + "&pass=pw");
		return email;
	}

	/** From the welcome screen: Sign in, then the pair, then Log in. */
	private void login(String email, String pass) {
		// Opens the login fragment from the welcome screen; the final click sends the request and
		// idles until its reply has been handled.
		click(R.id.signin_button_splash);
		type(R.id.email_login, email);
		type(R.id.password_login, pass);
		click(R.id.login);
	}

	private void assertHubOpenedFor(String email) {
		// The hub must be the next started activity, so nothing else may have been started since
		// the last started() call.
		Intent hub = started();
		assertEquals(LoggedIn_MainActivity.class.getName(), hub.getComponent().getClassName());
		assertEquals(email, hub.getStringExtra("email"));
		// "loggedin" in "pref" is the flag loggedInInstallGoesStraightToHub seeds to skip the
		// welcome; isFinishing shows Start_Activity closes itself so Back does not return to it.
		assertTrue(activity.getSharedPreferences("pref", 0).getBoolean("loggedin", false));
		assertTrue(activity.isFinishing());
	}

	private void fling(View view, float fromX, float toX) {
		// A drag at y=100: DOWN, one MOVE halfway, UP 40 ms later; 400 to 100 moves 300 px
		// leftward. idleFor(600) lets the flipper animation finish.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
		idleFor(600);
	}

	@Test
	public void loggedInInstallGoesStraightToHub() {
		// Preferences are written before launch as a previous session would leave them; "emailsp"
		// supplies the email the hub intent must carry.
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("pref", 0).edit().putBoolean("loggedin", true).putString("sessionid", "s1").commit();
		app.getSharedPreferences("emailsp", 0).edit().putString("emailsp", "kept@mail.example").commit();
		launch();
		assertHubOpenedFor("kept@mail.example");
	}

	@Test
	public void withoutLocationGpsDialogShowsAndAppGoesOn() {
		// With no location the GPS dialog must appear while the welcome still loads behind it.
		giveLocation(false);
		launch();
		assertEquals("GPS is settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(top() instanceof MainActivity);
		// Exactly one toast and one dialog show the warning is raised once, not on every step of
		// startup.
		assertEquals("told once", 1, ShadowToast.shownToastCount());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void splashShownAcrossRecreationGoesOnToWelcome() {
		// Built without resume so the splash is on top when the activity is recreated.
		ActivityController<Start_Activity> controller = Robolectric.buildActivity(Start_Activity.class).create().start();
		activity = controller.get();
		// Robolectric steps the fade-in of views no longer shown; on a device the old title just goes.
		((Splash) top()).animFadein.setAnimationListener(null);
		// Recreating mid-splash must still lead to the welcome after the splash time, not restart
		// or stall.
		controller.recreate().resume().visible();
		activity = controller.get();
		idleFor(3000);
		assertTrue(top() instanceof MainActivity);
		click(R.id.signin_button_splash);
		// Recreating with Login on top must keep the back stack, so Cancel below still returns to
		// the welcome.
		controller.recreate();
		activity = controller.get();
		idleFor(3000);
		assertTrue(top() instanceof Login);
		click(R.id.cancel);
		assertTrue(top() instanceof MainActivity);
	}

	@Test
	public void welcomeFlingsMoveFlippersAndDotAndShareOpensChooser() {
		launch();
		MainActivity welcome = (MainActivity) top();
		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.view_flipper);
		ViewFlipper flipper2 = (ViewFlipper) activity.findViewById(R.id.view_flipper_2);
		View dot1 = activity.findViewById(R.id.dot1), dot2 = activity.findViewById(R.id.dot2);
		// dot1 starts as the large dot; its width is the reference for telling which dot is
		// highlighted.
		int big = dot1.getLayoutParams().width;

		// A leftward fling on the first flipper advances both flippers and dot_count to 1; the
		// rightward fling on flipper2 below rewinds both, so the two stay in step whichever gets
		// the touch.
		fling(flipper, 400, 100);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(1, flipper2.getDisplayedChild());
		assertEquals(1, welcome.dot_count);
		assertEquals(big, dot2.getLayoutParams().width);
		assertNotEquals(big, dot1.getLayoutParams().width);

		fling(flipper2, 100, 400);
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(0, flipper2.getDisplayedChild());
		assertEquals(big, dot1.getLayoutParams().width);

		click(R.id.share_main_facebook);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual share intent in EXTRA_INTENT, where the share text is
		// read.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Try out this awesome professional networking App", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void loginOfSavedMemberReachesHub() throws Exception {
		// Registered and with seeking/providing saved, so Login_check treats this as a returning
		// member.
		String email = saveWilling(registered("member"));
		launch();
		login(email, "pw");
		assertHubOpenedFor(email);
		// The email is stored under "emailsp", the key loggedInInstallGoesStraightToHub reads on
		// the next launch.
		assertEquals(email, activity.getSharedPreferences("emailsp", 0).getString("emailsp", null));
	}

	@Test
	public void firstLoginGoesToSeeking() throws Exception {
		// Without saveWilling the account counts as a first login, so login leads to the seeking
		// screen instead of the hub.
		String email = registered("first");
		launch();
		login(email, "pw");
		assertTrue(top() instanceof Willing_to_seek_fragment);
	}

	@Test
	public void loginRefusesEmptyFieldAndWrongPairAndCancelReturns() throws Exception {
		String email = saveWilling(registered("member"));
		launch();
		// An empty password is refused with a toast before any request is sent.
		login(email, "");
		assertEquals("Complete all fields", toast());

		// The email field still holds the address; only the password changes. After the wrong pair
		// both fields are cleared.
		type(R.id.password_login, "wrong");
		click(R.id.login);
		assertEquals("Wrong Login Credentials.Please recheck.", toast());
		assertEquals("", ((EditText) activity.findViewById(R.id.email_login)).getText().toString());
		assertEquals("", ((EditText) activity.findViewById(R.id.password_login)).getText().toString());

		click(R.id.cancel);
		assertTrue(top() instanceof MainActivity);
		// The join button being visible again shows the welcome restored its buttons on return.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.join_button_splash).getVisibility());
	}

	/** Join, email and password, then the profile page up to the tap on Confirm. */
	private void fillSignup(String email) {
		// Leaves the profile page filled but unconfirmed, so each test decides what Confirm meets.
		launch();
		click(R.id.join_button_splash);
		type(R.id.email_signup, email);
		type(R.id.password_signup, "pw");
		click(R.id.join_signup);
		assertTrue(top() instanceof Profile_info_after_signup);
		type(R.id.first_page_profile_name, "Asha Rao");
		type(R.id.first_page_position, "Engineer");
		type(R.id.first_page_location, "Pune");
	}

	/** The device's picture store, holding the one picture the chooser hands back. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * With no selection every query gets the one row; with a selection only args[0] equal to
		 * the file path matches, otherwise the cursor is empty.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.MediaColumns.MIME_TYPE });
			if (selection == null || args[0].equals("/sdcard/DCIM/7.jpg"))
				row.addRow(new Object[] { 7, "/sdcard/DCIM/7.jpg", "image/jpeg" });
			return row;
		}
		/**
		 * Every URI reports the JPEG type, whichever picture is asked for.
		 */
		public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * Writes change nothing; the tests only read from this store.
		 */
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void signupRegistersUploadsPictureAndSavesProfile() throws Exception {
		String email = uniqueEmail("join");
		fillSignup(email);

		click(R.id.profile_photo_firstpage);
		// Taken as started-for-result because the chosen picture comes back through
		// onActivityResult.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		byte[] bytes = { 1, 2, 3, 4, 5 };
		Robolectric.setupContentProvider(Gallery.class, "media");
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(bytes));
		shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(picture));
		idle();
		// "yes" is the upload's success toast; the stored image is read back as ISO-8859-1, which
		// maps each byte to one char, so the bytes compare exactly.
		assertEquals("yes", toast());
		assertArrayEquals(bytes, get("http://backend.example/Retrieve_image?name=" + email).getBytes("ISO-8859-1"));

		click(R.id.profile_photo_firstpage);
		chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A file URI is not served by the provider directly; the app must look the path up in the
		// gallery, which the selection branch answers.
		shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/7.jpg")));
		idle();
		assertEquals("a picture given as a file is found in the gallery", "yes", toast());

		// Clearing one field shows an incomplete form is refused before anything is saved.
		type(R.id.first_page_position, "");
		click(R.id.first_page_confirm);
		assertEquals("Complete all fields", toast());
		type(R.id.first_page_position, "Engineer");
		click(R.id.first_page_confirm);
		// The wait covers the delay before the app returns to the welcome after saving.
		idleFor(2000);

		assertTrue(top() instanceof MainActivity);
		String stored = get("http://backend.example/retrieve_self_profile?email=" + email + "&otheremail=" + email);
		// A qb_id other than "0" shows the chat account was created and its id stored with the
		// profile.
		assertTrue(stored, stored.contains("\"name\":\"Asha Rao\"") && stored.contains("\"position\":\"Engineer\"")
				&& stored.contains("\"location\":\"Pune\"") && !stored.contains("\"qb_id\":\"0\""));
		// Login_check accepting the pair proves the signup stored the password.
		assertTrue(get(LOGIN + "Login_check?email=" + email + "&pass=pw").startsWith("yes"));
	}

	@Test
	public void signupOfRegisteredEmailShowsBackendMessage() throws Exception {
		// Registering first makes the signup's own Signup call meet an existing email.
		String email = registered("taken");
		fillSignup(email);
		click(R.id.first_page_confirm);
		assertEquals("Email already Registered", toast());
	}

	@Test
	public void forgotPasswordAnswersRegisteredEmailAndRefusesEmpty() throws Exception {
		String email = registered("forgot");
		launch();
		click(R.id.signin_button_splash);
		click(R.id.forgot_pass_login_text);
		assertTrue(top() instanceof Forgot_pass_Fragment);
		// An empty field is refused locally with a toast.
		click(R.id.send_forgot);
		assertEquals("Please enter your email.", toast());
		type(R.id.email_forgot, email);
		click(R.id.send_forgot);
		assertEquals("Password sent to " + email, toast());
	}

	@Test
	public void linkedinFromLoginSignsMemberIn() throws Exception {
		String email = uniqueEmail("linked");
		get(LOGIN + "Linkedin_login?email=" + email);
		// Linkedin_login registers the email at the backend; saveWilling makes it a returning
		// member so the flow ends at the hub.
		saveWilling(email);
		launch();
		click(R.id.signin_button_splash);
		click(R.id.linkedin_login_button_login);
		WebView page = (WebView) activity.findViewById(R.id.linkedin_webview);
		// The web view must first load the backend's auth page.
		assertEquals(LOGIN + "linkedin/auth", shadowOf(page).getLastLoadedUrl());

		// Calling shouldOverrideUrlLoading directly with a callback URL stands for the redirect;
		// the client takes the email from it and signs in.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, LOGIN + "linkedin/callback?email=" + email);
		idle();
		assertHubOpenedFor(email);
	}

	@Test
	public void linkedinFromJoinNeedsConnectivity() {
		launch();
		click(R.id.join_button_splash);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The original network is kept so it can be restored; a null active network reads as
		// offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(R.id.linkedin_login_button_signup);
		assertEquals("Unable to reach servers. Please check connectivity and try again.", toast());
		assertTrue(top() instanceof Signup);

		shadowOf(cm).setActiveNetworkInfo(network);
		click(R.id.linkedin_login_button_signup);
		assertTrue(top() instanceof Linkedin_mainNetActivity);
	}

	@Test
	public void signupWhoseChatAccountFailsSaysSoAndReturns() throws Exception {
		String email = uniqueEmail("chat");
		// Creating the chat user beforehand makes the app's own chat signup for this email fail.
		QBUsers.signUp(new QBUser(email, email), new QBCallbackImpl());
		fillSignup(email);
		click(R.id.first_page_confirm);
		assertTrue(toast(), toast().contains("Error Saving your info"));
		// Confirm gets its label back so the user can retry; after 2 s the app still returns to
		// the welcome.
		assertEquals("Confirm", ((android.widget.Button) activity.findViewById(R.id.first_page_confirm)).getText().toString());
		idleFor(2000);
		assertTrue(top() instanceof MainActivity);
	}

	@Test
	public void leavingLoginBeforeItsReplyStillOpensHub() throws Exception {
		String email = saveWilling(registered("member"));
		launch();
		click(R.id.signin_button_splash);
		type(R.id.email_login, email);
		type(R.id.password_login, "pw");
		// No idle here, so the request is still in flight when the fragment is popped.
		activity.findViewById(R.id.login).performClick();
		activity.getFragmentManager().popBackStackImmediate(); // back, before the reply comes
		idle();
		assertHubOpenedFor(email);
	}

	/** A client whose requests reach no server, as when the connection drops mid-request. */
	private static HttpClient refused() {
		// Every request goes through a proxy on the loopback address; with nothing accepting
		// there, each fails at connect.
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", 1));
		return client;
	}

	@Test
	public void failedRequestsTakeTheFailurePath() throws Exception {
		launch();
		click(R.id.signin_button_splash);
		type(R.id.email_login, registered("member"));
		type(R.id.password_login, "pw");
		// The task is built directly from the Login fragment so its client can be replaced before
		// execute; the credentials come from the fields typed above.
		Login_async login = new Login_async((Login) top());
		login.client = refused();
		login.execute();
		idle();
		assertEquals("Unable to reach servers. Please check connectivity and try again.", toast());

		// fillSignup launches again, so activity now refers to a new instance.
		fillSignup(uniqueEmail("join"));
		Profile_info_first save = new Profile_info_first((Profile_info_after_signup) top());
		save.client = refused();
		save.execute();
		idle();
		assertTrue(toast(), toast().contains("Error Saving your info"));

		// The hub is opened through ProfileTest's helpers to reach the name-details edit screen.
		LoggedIn_MainActivity hub = ProfileTest.myProfile(ProfileTest.user("Kiran", "&position=Intern&location=Goa"));
		hub.findViewById(R.id.pencil_icon).performClick();
		idle();
		Profile_name_details details = new Profile_name_details((Profile_name_details_fragment) ProfileTest.shown(hub));
		details.client = refused();
		details.execute();
		idle();
		// Each screen has its own failure message, so all three are checked.
		assertEquals("Please Check Your Network Connection and Try Again", toast());
	}

	@Test
	public void ampersandAndPlusInValuesArriveIntact() throws Exception {
		// URLEncoder turns '+' into %2B; sent raw it would be read as a space and the profile
		// lookup would miss.
		String email = uniqueEmail("asha+work");
		String profile = "http://backend.example/retrieve_self_profile?email=" + URLEncoder.encode(email, "UTF-8");
		fillSignup(email);
		// An unencoded '&' would split the query, saving only "R".
		type(R.id.first_page_position, "R&D Engineer");
		click(R.id.first_page_confirm);
		idleFor(2000);
		assertTrue(get(profile), get(profile).contains("\"position\":\"R&D Engineer\""));

		// The account is new, so login leads to the seeking screen rather than the hub.
		login(email, "pw");
		click(R.id.jobleads_seeking);
		click(R.id.next_seeking);
		click(R.id.investors_willing);
		click(R.id.next_willing);
		// The sixth flag set shows the investors choice arrived with the encoded email.
		assertTrue(get(profile), get(profile).contains("\"providing\":\"0,0,0,0,0,1,0,0,0,0,0,0,0\""));

		// The edit screen's own save must also encode the '&'.
		String kiran = ProfileTest.user("Kiran", "&position=Intern&location=Goa");
		LoggedIn_MainActivity hub = ProfileTest.myProfile(kiran);
		hub.findViewById(R.id.pencil_icon).performClick();
		idle();
		Profile_name_details_fragment edit = (Profile_name_details_fragment) ProfileTest.shown(hub);
		edit.position_et.setText("R&D Lead");
		edit.save.performClick();
		idle();
		assertTrue(get("http://backend.example/retrieve_self_profile?email=" + kiran).contains("\"position\":\"R&D Lead\""));
	}

	@Test
	public void seekAndProvideAreSavedThenThanksOpensHub() throws Exception {
		String email = registered("seek");
		launch();
		login(email, "pw");

		// Next with nothing selected is refused with a toast.
		click(R.id.next_seeking);
		assertEquals("Plaese Select atleast one item to proceed...", toast());
		click(R.id.jobleads_seeking);
		// A second tap unticks mentorship, leaving only job leads, as the stored seeking string
		// confirms.
		click(R.id.mentorship_seeking);
		click(R.id.mentorship_seeking);
		ImageView box = (ImageView) activity.findViewById(R.id.jobleads_seeking_image);
		// getCreatedFromResId reports which drawable the checkbox image shows.
		assertEquals(R.drawable.checked_checkbox_color, shadowOf(box.getDrawable()).getCreatedFromResId());
		click(R.id.next_seeking);

		click(R.id.next_willing);
		assertEquals("Please Select atleast one item to proceed...", toast());
		click(R.id.investors_willing);
		click(R.id.next_willing);

		String stored = get("http://backend.example/retrieve_self_profile?email=" + email + "&otheremail=" + email);
		assertTrue(stored, stored.contains("\"seeking\":\"1,0,0,0,0,0,0,0,0,0,0,0,0\"")
				&& stored.contains("\"providing\":\"0,0,0,0,0,1,0,0,0,0,0,0,0\""));
		// Saving both lists changes Login_check's answer to begin with "yes,no", so later logins
		// skip these screens.
		assertTrue(get(LOGIN + "Login_check?email=" + email + "&pass=pw").startsWith("yes,no"));

		assertTrue(top() instanceof Thanks_n_share_fragment_after_seeking);
		click(R.id.share_button);
		assertEquals(Intent.ACTION_CHOOSER, started().getAction());
		// Next on the thanks screen leads to the hub, with the same checks as a normal login.
		click(R.id.next_button);
		assertHubOpenedFor(email);
	}
}
