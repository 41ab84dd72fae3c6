/*
 * Sets up the hub after login. It resolves the user's email and builds the custom action bar, the
 * drop-down menu and five bottom tabs. It opens the QuickBlox session and registers a chat
 * listener, starts Load_hub_info for names and badges, and shows the home feed. displayView is the
 * only way screens change, and it keeps the back stack, action_bar_titles and nav_position in
 * step; onBackPressed removes one entry from each. Incoming chat bodies are passed through
 * runOnUiThread before chat_message_received stores them and updates the badges.
 */
package com.telridex;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telridex.application.MyApplication;
import com.telridex.dbhelpers.Chat_dbhelper;
import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.result.Result;
import com.quickblox.module.auth.QBAuth;
import com.quickblox.module.chat.xmpp.QBPrivateChat;
import com.quickblox.module.users.QBUsers;
import com.quickblox.module.users.result.QBUserResult;

import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The logged-in hub. Screens go into frame_container; action_bar_titles and nav_position grow with
 * every screen shown over another and back pops both with the fragment back stack.
 */
public class LoggedIn_MainActivity extends Activity {

	public String email;
	public ImageView info_button;
	public TextView action_bar_title;
	public ArrayList<String> action_bar_titles = new ArrayList<String>();
	public ArrayList<Integer> nav_position = new ArrayList<Integer>();
	/**
	 * 1 when the own profile's "vault" contains "yes". The request badge is then forced to 0.
	 */
	public int vault_functionality = 0;
	public String lati = "0", longi = "0";
	public boolean got_names = false;
	/**
	 * Filled by Load_hub_info with group names first, then connection names; got_names turns true
	 * only after it is replaced.
	 */
	public ArrayList<String> user_n_group_names_array = new ArrayList<String>();
	public String QB_Username = "", QB_Password = "", QB_Userid = "";
	TextView chat_badge, req_badge, event_req_badge, menu_button;
	/**
	 * Index 0 is never filled, so the index equals the displayView position of tabs 1 to 5.
	 */
	TextView[] bottom = new TextView[6];
	ListView menu_list;
	String[] menu_names = {"My Profile", "Search", "Recommended", "Settings", "Feedback"};
	/**
	 * Maps a menu row to a displayView position, e.g. row 1 "Search" opens position 6.
	 */
	int[] menu_positions = {0, 6, 7, 8, 9};
	/**
	 * Indexed by displayView position, not by menu row.
	 */
	String[] titles = {"Profile", "Home Feed", "Chat", "Requests", "Event Requests", "Calendar",
			"Search", "Recommended", "Settings", "Feedback"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loggedin_main_layout);
		final MyApplication app = (MyApplication) getApplication();
		// Fallback order is intent extra, then the application, then the "emailsp" preference,
		// ending at "" when none is set. The result is stored back in the application.
		email = getIntent().getStringExtra("email");
		if (email == null || email.length() == 0)
			email = app.getEmail();
		if (email == null || email.length() == 0)
			email = getSharedPreferences("emailsp", Context.MODE_PRIVATE).getString("emailsp", "");
		app.setEmail(email);
		lati = String.valueOf(app.getLati());
		longi = String.valueOf(app.getLongi());

		ActionBar bar = getActionBar();
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.actionbar_custom);
		View custom = bar.getCustomView();
		action_bar_title = (TextView) custom.findViewById(R.id.actionbar_title);
		info_button = (ImageView) custom.findViewById(R.id.actionbar_info);
		menu_button = (TextView) custom.findViewById(R.id.actionbar_menu);
		menu_list = (ListView) findViewById(R.id.hub_menu_list);
		menu_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menu_names));
		menu_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menu_list.setVisibility(menu_list.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		menu_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p, View v, int i, long id) {
				displayView(menu_positions[i]);
			}
		});

		int[] ids = {0, R.id.hub_home, R.id.hub_chat, R.id.hub_requests, R.id.hub_event_requests, R.id.hub_calendar};
		for (int i = 1; i < ids.length; i++) {
			final int position = i;
			bottom[i] = (TextView) findViewById(ids[i]);
			bottom[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					displayView(position);
				}
			});
		}
		chat_badge = (TextView) findViewById(R.id.hub_chat_badge);
		req_badge = (TextView) findViewById(R.id.hub_requests_badge);
		event_req_badge = (TextView) findViewById(R.id.hub_event_requests_badge);

		QB_Username = email;
		QB_Password = email;
		QBAuth.createSession(new QBCallbackImpl() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onComplete(Result result) {
				if (result.isSuccess()) {
					final QBPrivateChat chat = new QBPrivateChat();
					app.setchat(chat);
					// The user id is looked up only after the session succeeds. The listener is
					// registered only when both steps succeed, otherwise no chat messages arrive.
					QBUsers.getUserByLogin(QB_Username, new QBCallbackImpl() {
						@SuppressWarnings("rawtypes")
						@Override
						public void onComplete(Result result) {
							if (result.isSuccess()) {
								QB_Userid = ((QBUserResult) result).getUser().getId().toString();
								app.setQb_id(((QBUserResult) result).getUser().getId());
								chat.addChatMessageListener(app.getQb_id(), new QBPrivateChat.ChatMessageListener() {
									@Override
									public void processMessage(final String body) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												chat_message_received(chat, body);
											}
										});
									}
								});
							}
						}
					});
				}
			}
		});

		update_notifications();
		// Load_hub_info reads the replies by index 0 to 3, so this order must match its use:
		// profile, connections, requests, event requests.
		new Load_hub_info().execute("http://backend.example/retrieve_self_profile?email=" + email
				+ "&otheremail=" + email + "&s_id=" + app.getSessionid(),
				"http://api.backend.example/user_connections?email=" + email + "&s_id=" + app.getSessionid(),
				"http://api.backend.example/user_requests?email=" + email + "&s_id=" + app.getSessionid(),
				"http://api.backend.example/Retrieve_event_requests?email=" + email);
		// When returning from chat, onResume chooses the screen instead.
		if (app.getChat_resume() != 1)
			displayView(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication app = (MyApplication) getApplication();
		if (app.getChat_resume() == 1) {
			app.setChat_resume(0);
			// A null name with POP_BACK_STACK_INCLUSIVE pops every entry. Both lists are cleared
			// so the next displayView counts as the first screen and is not stacked.
			getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			action_bar_titles.clear();
			nav_position.clear();
			displayView(app.getCurrent_frag());
		}
		update_notifications();
	}

	/**
	 * 0 my profile, 1 home feed, 2 chat, 3 requests, 4 event requests, 5 calendar, 6 search,
	 * 7 recommended, 8 settings, 9 feedback. The first screen is not put on the back stack.
	 */
	public void displayView(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0: fragment = new FragmentMyProfile(this); break;
		case 1: fragment = new Fragment_feed(this); break;
		case 2: fragment = new FragmentChat(this); break;
		case 3: fragment = new FragmentRequests(this); break;
		case 4: fragment = new FragmentEventRequests(this); break;
		case 5: fragment = new FragmentCalendar(this); break;
		case 6: fragment = new FragmentSearch(this); break;
		case 7: fragment = new FragmentRecommended(this); break;
		case 8: fragment = new FragmentSettings(this); break;
		case 9: fragment = new Fragment_feedback(this); break;
		// A position outside 0 to 9 returns before any menu, title or stack change.
		default: return;
		}
		menu_list.setVisibility(View.GONE);
		Bundle args = new Bundle();
		args.putString("email", email);
		fragment.setArguments(args);
		FragmentTransaction ft = getFragmentManager().beginTransaction()
				.replace(R.id.frame_container, fragment);
		// The first screen goes unstacked, so back from it falls through to leaving the activity.
		if (!action_bar_titles.isEmpty())
			ft.addToBackStack(null);
		ft.commit();
		action_bar_titles.add(titles[position]);
		nav_position.add(position);
		action_bar_title.setText(titles[position]);
		mark_bottom(position);
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getFragmentManager();
		// Example: home feed then chat gives two titles and one stack entry. Back pops chat,
		// leaves ["Home Feed"] and marks tab 1.
		if (fm.getBackStackEntryCount() > 0 && action_bar_titles.size() > 1) {
			fm.popBackStack();
			action_bar_titles.remove(action_bar_titles.size() - 1);
			nav_position.remove(nav_position.size() - 1);
			action_bar_title.setText(action_bar_titles.get(action_bar_titles.size() - 1));
			mark_bottom(nav_position.get(nav_position.size() - 1));
		} else {
			super.onBackPressed();
		}
	}

	/** Shows the title and keeps it as the title back returns to for the screen on top. */
	public void settitle_own(String title) {
		action_bar_title.setText(title);
		if (!action_bar_titles.isEmpty())
			action_bar_titles.set(action_bar_titles.size() - 1, title);
	}

	public void update_notifications() {
		MyApplication app = (MyApplication) getApplication();
		// Each badge stays hidden while its count is 0.
		show_badge(chat_badge, app.getChat_noti());
		show_badge(req_badge, app.getReq_noti());
		show_badge(event_req_badge, app.getEvent_req_noti());
	}

	/**
	 * What the chat service hands this user. "received" confirms that the partner got what
	 * Chat_Activity sent; any other body is "text-sender email,sender chat id": it is kept as the
	 * sender's, shown in the chat open with the sender or else counted as unread, and confirmed.
	 */
	void chat_message_received(QBPrivateChat chat, String body) {
		if (body.compareTo("received") == 0) {
			sendBroadcast(new Intent("android.intent.action.ChatMessage_received").putExtra("some_msg", body));
			return;
		}
		MyApplication app = (MyApplication) getApplication();
		int dash = body.lastIndexOf('-');
		String[] sender = body.substring(dash + 1).split(",");
		boolean open = sender[0].compareTo(app.getPresent_chat_with()) == 0;
		Chat_dbhelper chat_db = new Chat_dbhelper(getApplicationContext(), app);
		// Stored with read flag 1 when the sender's chat is open, else 0 plus an unread mark and a
		// badge increment.
		chat_db.insert_msg(sender[0], "from", body.substring(0, dash), open ? 1 : 0);
		if (open) {
			sendBroadcast(new Intent("android.intent.action.ChatMessage_received").putExtra("some_msg", body));
		} else {
			chat_db.update_noti(sender[0], 1);
			app.setChat_noti(app.getChat_noti() + 1);
			update_notifications();
			if (app.isChat_sound()) {
				Ringtone tone = RingtoneManager.getRingtone(getApplicationContext(),
						RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				if (tone != null)
					tone.play();
			}
		}
		chat_db.close();
		try {
			// The confirmation goes to the sender's numeric chat id; an id that is not a number
			// throws and is only logged.
			chat.sendMessage(Integer.valueOf(sender[1]), "received");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void show_badge(TextView badge, int count) {
		badge.setText(String.valueOf(count));
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	void mark_bottom(int position) {
		for (int i = 1; i < bottom.length; i++)
			bottom[i].setTextColor(getResources().getColor(i == position ? R.color.actionbar : R.color.black));
	}

	/**
	 * Reads the own profile (vault and groups), the connections' names for search, and the
	 * pending requests and event requests for the badges.
	 */
	class Load_hub_info extends AsyncTask<String, Void, String[]> {
		boolean show_no_net = false;

		@Override
		protected String[] doInBackground(String... urls) {
			// With no connection nothing is fetched, and names, got_names and badges keep their
			// values.
			if (!LoadUsers.hasActiveInternetConnection(getApplicationContext())) {
				show_no_net = true;
				return null;
			}
			String[] replies = new String[urls.length];
			for (int i = 0; i < urls.length; i++) {
				try {
					HttpClient client = new DefaultHttpClient();
					replies[i] = EntityUtils.toString(client.execute(new HttpGet(urls[i])).getEntity());
				} catch (Exception e) {
					e.printStackTrace();
					// A failed URL yields "" so later indexes still line up. "" fails the profile
					// parse, which is caught, and counts as zero lines.
					replies[i] = "";
				}
			}
			return replies;
		}

		@Override
		protected void onPostExecute(String[] replies) {
			if (show_no_net) {
				Toast.makeText(getApplicationContext(), "Unable to reach servers. Please check connectivity and try again.", Toast.LENGTH_LONG).show();
				return;
			}
			MyApplication app = (MyApplication) getApplication();
			ArrayList<String> names = new ArrayList<String>();
			try {
				JSONObject profile = new JSONObject(replies[0]);
				// optString gives "" for a missing key, so a profile without "vault" means 0.
				vault_functionality = profile.optString("vault").contains("yes") ? 1 : 0;
				ArrayList<String> groups = new ArrayList<String>();
				// Example: " a, b,,c" gives groups [a, b, c]; empty pieces are dropped.
				for (String g : profile.optString("groups").split(","))
					if (g.trim().length() > 0)
						groups.add(g.trim());
				app.setGroups_list(groups);
				names.addAll(groups);
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (String line : replies[1].split("\n")) {
				try {
					// Lines without "name", including the empty last piece, are skipped.
					names.add(new JSONObject(line).getString("name"));
				} catch (Exception e) {
				}
			}
			user_n_group_names_array = names;
			got_names = true;
			Chat_dbhelper chat_db = new Chat_dbhelper(getApplicationContext(), app);
			// The chat badge comes from the local chat database, not from these replies.
			app.setChat_noti(chat_db.get_all_noti());
			chat_db.close();
			// Example: a requests reply with three non-blank lines sets 3, unless
			// vault_functionality is 1.
			app.setReq_noti(vault_functionality == 1 ? 0 : count_lines(replies[2]));
			app.setEvent_req_noti(count_lines(replies[3]));
			update_notifications();
		}

		int count_lines(String reply) {
			int n = 0;
			for (String line : reply.split("\n"))
				if (line.trim().length() > 0)
					n++;
			return n;
		}
	}
}
