/*
 * Chat tab. onCreateView reads the session id and email, opens the connections and chat databases,
 * binds a Chat_ListAdapter and starts LoadUsers on the user's connections behind a spinner that
 * closeprogress cancels. getlatestmessagesifanyfromserver runs Get_latest_msgs over entries; that
 * task stores each partner's new messages in Chat_dbhelper and raises the unread counts both there
 * and in MyApplication. saveProfilePic keeps downloaded avatars as small JPEGs, and onDetach
 * closes the databases opened here.
 */
package com.telridex;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telridex.adapter.Chat_ListAdapter;
import com.telridex.application.MyApplication;
import com.telridex.dbhelpers.Chat_dbhelper;
import com.telridex.dbhelpers.Connections_dbhelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChat extends Fragment{

	Chat_ListAdapter adapter ;
	ListView list ;
	ProgressDialog progress ;
	String email = "";
	ArrayList<Users_info_list> entries = new ArrayList<Users_info_list> () ;
	public String sessionid = "" ;
	LoggedIn_MainActivity parent_activity ;
	Connections_dbhelper connectionsdbhelper ;
	Chat_dbhelper chat_db ;

	public FragmentChat(){
	}

	FragmentChat(LoggedIn_MainActivity activity){
		this.parent_activity = activity ;
	}

	@Override
	public View onCreateView ( LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_chat_layout, container, false);
		// The framework's activity replaces whatever the constructor was given, so both
		// constructors end in the same state.
		parent_activity = (LoggedIn_MainActivity) getActivity();

		MyApplication appli = (MyApplication) parent_activity.getApplication();
		sessionid = appli.getSessionid();
		email = parent_activity.email;
		connectionsdbhelper = new Connections_dbhelper(parent_activity.getApplicationContext(), appli) ;
		chat_db = new Chat_dbhelper(parent_activity.getApplicationContext(), appli) ;

		list = (ListView) rootView.findViewById(R.id.chat_list_main_feed) ;
		adapter = new Chat_ListAdapter(getActivity().getApplicationContext(), inflater, parent_activity, this) ;
		list.setAdapter(adapter);

		progress = new ProgressDialog(getActivity()) ;
		progress.setMessage("Loading ... ");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.show();

		LoadUsers loadData = new LoadUsers(adapter, getActivity().getApplicationContext(), this) ;
		loadData.execute("http://backend.example/user_connections?email=" + email + "&s_id=" + sessionid) ;

		return rootView ;
	}

	public void onResume(){
		super.onResume();
		parent_activity.settitle_own("Chat");
	}

	public void onDetach(){
		super.onDetach();
		// Closes what onCreateView opened, including the adapter's chat database, so it relies on
		// onCreateView having run first.
		connectionsdbhelper.close();
		chat_db.close();
		adapter.close_chat_db();
	}

	public void closeprogress(){
		progress.cancel();
	}

	public void getlatestmessagesifanyfromserver(){
		// The array copy fixes which connections the task covers, so later changes to entries
		// cannot shift the index pairing in onPostExecute.
		new Get_latest_msgs().execute(entries.toArray(new Users_info_list[0]));
	}

	public void saveProfilePic(Bitmap result, String email) {
		// Files go into a neteasy_images folder on external storage, named by the email with @
		// replaced by _. FragmentMyProfile checks that same path before downloading.
		File myDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "neteasy_images");
		myDirectory.mkdirs();
		File file = new File(myDirectory, email.replaceAll("@", "_") + ".jpg");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The picture is scaled to 64 by 64 and encoded in memory at JPEG quality 100 before any
		// file is opened.
		Bitmap.createScaledBitmap(result, 64, 64, true).compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		try {
			// The canonical-path check skips any name that would resolve outside the folder, such
			// as one containing .. or a separator, without writing or reporting anything.
			if (!file.getCanonicalPath().startsWith(myDirectory.getCanonicalPath() + File.separator))
				return;
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bytes.toByteArray());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Asks get_msgs_new for each connection, keeps the new messages in Chat_dbhelper and adds the
	// partner's ones to that connection's unread count.
	class Get_latest_msgs extends AsyncTask<Users_info_list, Void, ArrayList<JSONArray>> {
		Users_info_list[] users;

		@Override
		protected ArrayList<JSONArray> doInBackground(Users_info_list... param) {
			users = param;
			ArrayList<JSONArray> replies = new ArrayList<JSONArray>();
			// Connectivity is checked once. Without it, every user still gets a null reply, so
			// replies stays aligned with users.
			boolean net = LoadUsers.hasActiveInternetConnection(parent_activity.getApplicationContext());
			for (Users_info_list uc : param) {
				JSONArray arr = null;
				if (net) {
					try {
						HttpClient client = new DefaultHttpClient();
						String url = new URI("http", "backend.example", "/get_msgs_new", "email_from=" + email + "&email_to=" + uc.email + "&s_id=" + sessionid, null).toASCIIString();
						arr = new JSONArray(EntityUtils.toString(client.execute(new HttpGet(url)).getEntity()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A failed request also adds null at this user's position, which onPostExecute
				// reads as no messages.
				replies.add(arr);
			}
			return replies;
		}

		@Override
		protected void onPostExecute(ArrayList<JSONArray> replies) {
			MyApplication app = (MyApplication) parent_activity.getApplication();
			for (int i = 0; i < users.length; i++) {
				JSONArray arr = replies.get(i);
				int unread = 0;
				for (int n = 0; arr != null && n < arr.length(); n++) {
					try {
						JSONObject j = arr.getJSONObject(n);
						// Any type containing from is stored as from and everything else as to;
						// only from messages count as unread.
						String k = j.getString("type").contains("from") ? "from" : "to";
						int t = Integer.valueOf(j.getString("time"));
						Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
						// time packs hours, minutes and seconds into one integer, so 143005 gives
						// hour 14, minute 30 and second 5. Calendar needs the full year, hence the
						// 1900 added, and all fields are set in GMT.
						c.set(Integer.valueOf(j.getString("year")) + 1900, Integer.valueOf(j.getString("month")), Integer.valueOf(j.getString("date")), t / 10000, t / 100 % 100, t % 100);
						Date d = c.getTime();
						// The Date getters read the instant back in the device's time zone, so the
						// stored parts are local: 13:30:05 GMT on a device at GMT+2 is stored as
						// time 153005.
						chat_db.insert_complete_msg(users[i].email, k, j.getString("msg"), String.valueOf(d.getDate()), String.valueOf(d.getMonth()), String.valueOf(d.getYear()), String.valueOf(d.getHours() * 10000 + d.getMinutes() * 100 + d.getSeconds()), 0, j.getString("gmt"));
						if (k.equals("from"))
							unread++;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Counts are written only when something new came from the partner, and they add
				// to both the per-connection count and the app-wide chat total.
				if (unread > 0) {
					chat_db.update_noti(users[i].email, unread);
					app.setChat_noti(app.getChat_noti() + unread);
				}
			}
			// If the fragment was detached while the task ran, the UI refresh is skipped, but the
			// database and count updates above have already happened.
			if (!isDetached()) {
				adapter.notifyDataSetChanged();
				parent_activity.update_notifications();
			}
		}
	}
}
