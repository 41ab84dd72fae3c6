/*
 * Shows one conversation with the partner named by the qb_id and email extras, and sends and
 * receives its messages. onCreate shows the history stored in Chat_dbhelper, then starts Get_msgs
 * to fetch newer messages. onResume registers a logout receiver and a ChatMessage_received
 * receiver, and onStop unregisters both. A send goes out over QBPrivateChat and is tracked in
 * waiting_for_response, not_reached_msgs and chat_position_sending until a "received" broadcast
 * confirms it. Otherwise, after a failure notice or 2.5 seconds, Send_msg resends each pending
 * text through update_message. Every exit posts Set_messages_as_read and clears the application's
 * present chat partner.
 */
package com.telridex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telridex.adapter.Chat_array_adapter;
import com.telridex.application.MyApplication;
import com.telridex.dbhelpers.Chat_dbhelper;
import com.telridex.dbhelpers.Connections_dbhelper;
import com.quickblox.module.chat.xmpp.QBPrivateChat;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

public class Chat_Activity extends Activity
{
	QBPrivateChat chat = null;
	public BroadcastReceiver bc_receiver;
	Chat_array_adapter adapter;
	Connections_dbhelper connectionsdbhelper;
	public BroadcastReceiver chat_receiver;
	EditText et;
	ListView listview;
	TextView actionbar_title;
	Button send;
	ImageView calendar_bottom,chat_bottom,req_bottom,eventreq_bottom,home_bottom;
	ImageView actionbar_home;
	String my_qb_name="";
	String my_qb_pass="";
	String others_qb_id="";
	String my_qb_id="";
	public String email_to,email_from;
	String sessionid="";
	/**
	 * Rows shown by the adapter; received messages are appended here only, while sent ones are
	 * also written to chat_db.
	 */
	public List<Chat_message> chat_messages=new ArrayList<Chat_message>();
	public String message;
	/**
	 * Text of the latest send still awaiting confirmation; emptied once its row's status is
	 * cleared.
	 */
	String latest_msg ="";
	Chat_dbhelper chat_db;
	/**
	 * True from a send until a "received" broadcast, a failure notice or the 2.5-second timer,
	 * whichever comes first.
	 */
	boolean waiting_for_response = false;
	/**
	 * Texts sent but not yet confirmed, oldest first, paired in order with chat_position_sending
	 * when resending.
	 */
	ArrayList<String> not_reached_msgs=new ArrayList<String>();
	/**
	 * Indexes into chat_messages of rows showing "sending...", oldest first; each index is removed
	 * as its status is cleared.
	 */
	ArrayList<Integer> chat_position_sending=new ArrayList<Integer>();
	/**
	 * The application's chat-sound setting as read in onCreate; onResume mutes sounds and onStop
	 * puts this value back.
	 */
	boolean chat_sound;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity_layout);
		getResources().getDrawable(R.drawable.actionbar_bg);
		chat_db=new Chat_dbhelper(getApplicationContext(),(MyApplication)getApplication());
		MyApplication application_local=(MyApplication)getApplication();
		chat_sound=application_local.isChat_sound();
		sessionid=application_local.getSessionid();
		Bundle extras=getIntent().getExtras();
		// The starting intent must carry these extras, because getExtras() is dereferenced without
		// a check.
		others_qb_id=extras.getString("qb_id");
		my_qb_name=extras.getString("my_name");
		my_qb_pass=extras.getString("my_pass");
		my_qb_id=extras.getString("my_id");
		email_from=extras.getString("selfemail");
		email_to=extras.getString("email");
		et=(EditText)findViewById(R.id.chat_activity_editText1);
		send=(Button)findViewById(R.id.chat_activity_send);
		listview=(ListView)findViewById(R.id.chat_activity_listView);
		calendar_bottom=(ImageView)findViewById(R.id.chat_calendar);
		chat_bottom=(ImageView)findViewById(R.id.chat_chat);
		req_bottom=(ImageView)findViewById(R.id.chat_request);
		eventreq_bottom=(ImageView)findViewById(R.id.chat_event);
		home_bottom=(ImageView)findViewById(R.id.chat_home);
		actionbar_home=(ImageView)findViewById(R.id.home_button_actionbar_chat);
		actionbar_home.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				try 
				{
					// Marks the conversation read on the server before leaving; a malformed URI
					// skips only that call, and navigation still happens.
					new Send_msg(adapter, getApplicationContext(), Chat_Activity.this).execute(new URI("http","backend.example","/Set_messages_as_read", "email_from="+email_from+"&"+"email_to="+email_to+"&"+"s_id="+sessionid, null).toASCIIString());			 
				} 
				catch (URISyntaxException e1) 
				{
					e1.printStackTrace();
				}
				((MyApplication)getApplication()).setPresent_chat_with("");
				Intent intent=new Intent(Chat_Activity.this,LoggedIn_MainActivity.class);
				// CLEAR_TOP returns to an existing LoggedIn_MainActivity in the task and removes
				// the activities above it, instead of stacking a new instance.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				unregisterReceiver(bc_receiver);
				finish();
			}
		});
		actionbar_title=(TextView)findViewById(R.id.actionbar_title_chat);
		actionbar_title.setText(extras.getString("name"));
		final MyApplication app=(MyApplication)getApplication();
		app.setPresent_chat_with(email_to);
		home_bottom.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Stores the fragment index for the main activity (1 here, 2 and 3 in the next two
				// handlers) and sets chat_resume to 1; the back button and the action-bar home set
				// neither.
				app.setCurrent_frag(1);
				app.setChat_resume(1);
				try 
				{
					new Send_msg(adapter, getApplicationContext(), Chat_Activity.this).execute(new URI("http","backend.example","/Set_messages_as_read", "email_from="+email_from+"&"+"email_to="+email_to+"&"+"s_id="+sessionid, null).toASCIIString());			 
				} 
				catch (URISyntaxException e1) 
				{
					e1.printStackTrace();
				}
				((MyApplication)getApplication()).setPresent_chat_with("");
				Intent intent=new Intent(Chat_Activity.this,LoggedIn_MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				unregisterReceiver(bc_receiver);
				finish();
				
			}
		});
		chat_bottom.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				app.setCurrent_frag(2);
				app.setChat_resume(1);
				try 
				{
					new Send_msg(adapter, getApplicationContext(), Chat_Activity.this).execute(new URI("http","backend.example","/Set_messages_as_read", "email_from="+email_from+"&"+"email_to="+email_to+"&"+"s_id="+sessionid, null).toASCIIString());			 
				} 
				catch (URISyntaxException e1) 
				{
					e1.printStackTrace();
				}
				((MyApplication)getApplication()).setPresent_chat_with("");
				Intent intent=new Intent(Chat_Activity.this,LoggedIn_MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				unregisterReceiver(bc_receiver);
				finish();
				
			}
		});
		req_bottom.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				app.setCurrent_frag(3);
				app.setChat_resume(1);
				try 
				{
					new Send_msg(adapter, getApplicationContext(), Chat_Activity.this).execute(new URI("http","backend.example","/Set_messages_as_read", "email_from="+email_from+"&"+"email_to="+email_to+"&"+"s_id="+sessionid, null).toASCIIString());			 
				} 
				catch (URISyntaxException e1) 
				{
					e1.printStackTrace();
				}
				((MyApplication)getApplication()).setPresent_chat_with("");
				Intent intent=new Intent(Chat_Activity.this,LoggedIn_MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				unregisterReceiver(bc_receiver);
				finish();
				
			}
		});
		// History from the local database is shown first, and the list scrolls to its last row;
		// Get_msgs, given chat_db, then fetches from the server.
		adapter=new Chat_array_adapter(getApplicationContext(), getLayoutInflater(), this);
		listview.setAdapter(adapter);
		chat=app.getchat();
		instantiate_chat();
		chat_messages=chat_db.get_msgs(email_to);
		adapter.upDateEntries(chat_messages);
		listview.setSelection(listview.getCount()-1);
		URI msg;
		Get_msgs fetch_task=new Get_msgs(chat_db, getApplicationContext(), this);
		msg=null;
		try 
		{
			// The five-argument URI constructor quotes characters that are illegal in a query but
			// keeps & and = as separators; toASCIIString then escapes any non-ASCII characters.
			msg=new URI("http","backend.example","/get_msgs_new", "email_from="+email_from+"&"+"email_to="+email_to+"&"+"s_id="+sessionid, null);			 
		} catch (URISyntaxException e1) 
		{
			e1.printStackTrace();
		}
		fetch_task.execute(msg.toASCIIString());
		send.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				
				// chat comes from the application; while it is null, pressing send does nothing
				// and the typed text stays in the box.
				if (chat != null)
				{
					sendmessage();
				}
			}
		});
	}
	
	public void onResume(){
		super.onResume();
		if(chat_receiver!=null)
			return; // paused without being stopped: the receivers and helpers made last time still serve
		connectionsdbhelper=new Connections_dbhelper(this.getApplicationContext(),(MyApplication)getApplication());
		((MyApplication)getApplication()).setChat_sound(false);
		if(chat_db==null)
			chat_db=new Chat_dbhelper(this.getApplicationContext(),(MyApplication)getApplication());
		IntentFilter intentfilter=new IntentFilter();
		intentfilter.addAction("com.package.ACTION_LOGOUT");
		bc_receiver=new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Log.d("onReceive","Logout in progress");
				finish();
			}
		};
		registerReceiver(bc_receiver,intentfilter);
		IntentFilter intentfilter1=new IntentFilter();
		intentfilter1.addAction("android.intent.action.ChatMessage_received");
		chat_receiver=new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent1)
			{
				// some_msg is either the literal "received", which confirms pending sends, or
				// another string that is a failure notice or a partner message.
				String msg=intent1.getStringExtra("some_msg");
				// On confirmation, forget the pending texts and clear the "sending..." status of
				// every tracked row, which empties chat_position_sending.
				if(waiting_for_response==true && msg.compareTo("received") == 0 )
				{
					waiting_for_response=false;
					not_reached_msgs.clear();
					if(chat_position_sending.size()>0)
					{
						int m=chat_position_sending.size();
						for(int i=0;i<m;i++)
						{
							// remove(0) takes positions oldest first, so m iterations empty the
							// list even as it shrinks.
							int k=chat_position_sending.remove(0);
							if(k >= 0)
							{
								Chat_message msg1=chat_messages.get(k);
								msg1.status="";
								chat_messages.set(k, msg1);
								adapter.upDateEntries(chat_messages);
								latest_msg="";
							}
						}
					}
				}
				// a partner's message ("text-email,chat id") is shown below; only a notice without that tail means the send failed
				else if(waiting_for_response == true && msg.lastIndexOf('-') < 0)
				{
					waiting_for_response=false;
					// Each pending text is paired with the oldest tracked row, whose status is
					// cleared, and is resent over HTTP via update_message. Uri.encode escapes the
					// text so characters such as & cannot split the query.
					String msg_last=latest_msg;
					if(msg_last.compareTo("") != 0 && msg_last != null)
					{
						int n=not_reached_msgs.size();
						int m=chat_position_sending.size();
						if(chat_position_sending.size()>0)
						{
							for(int i=0;i<m;i++)
							{
								if(i<n)
								{
									int k=chat_position_sending.remove(0);
									Chat_message msg1=chat_messages.get(k);
									msg1.status="";
									chat_messages.set(k, msg1);
									adapter.upDateEntries(chat_messages);
									latest_msg="";
									Send_msg resend_task=new Send_msg(adapter, getApplicationContext(), Chat_Activity.this);
									URI msg_to_send=null;
									try 
									{
										msg_to_send=new URI("http://backend.example/update_message?email_from="+email_from+"&"+"email_to="+email_to+"&"+"msg="+Uri.encode(not_reached_msgs.remove(0))+"&s_id="+sessionid);			 
									} catch (URISyntaxException e1) 
									{
										e1.printStackTrace();
									}
									resend_task.execute(msg_to_send.toASCIIString());
								}
							}
						}
					}
				}
				else
				{
					// Reached when nothing is pending, or when a pending send meets a partner
					// message containing '-'.
					if(msg.compareTo("received") == 0)
					{
						waiting_for_response=false;
						not_reached_msgs.clear();
						if(chat_position_sending.size()>0)
						{
							int m=chat_position_sending.size();
							for(int i=0;i<m;i++)
							{
								int k=chat_position_sending.remove(0);
								Chat_message msg1=chat_messages.get(k);
								msg1.status="";
								chat_messages.set(k, msg1);
								adapter.upDateEntries(chat_messages);
								latest_msg="";
							}
						}
					}
					else if(msg.compareTo("received") != 0)
					{
						String[] arr = msg.split("-");
						String text="";
						for(int i=0;i<arr.length-1;i++)
							text+=(i>0?"-":"")+arr[i];
						// Only messages from this conversation's partner are added; any other
						// message is only logged.
						if(arr[arr.length-1].split(",")[0].compareTo(email_to)==0)
						{
							Chat_message mn=new Chat_message(true,text,"");
							Date dt=new Date();
							// Date's deprecated getters return the year minus 1900 and a 0-based
							// month, and the values are stored as returned.
							mn.setDate(dt.getDate());
							mn.setMinutes(dt.getMinutes());
							mn.setHours(dt.getHours());
							mn.setYear(dt.getYear());
							mn.setMonth(dt.getMonth());
							mn.setSeconds(dt.getSeconds());
							chat_messages.add(mn);
							listview.setSelection(listview.getCount()-1);
							adapter.upDateEntries(chat_messages);
							listview.setSelection(listview.getCount()-1);
						}
					}
				}
				Log.d("message",intent1.getStringExtra("some_msg"));
			}
		};
		registerReceiver(chat_receiver, intentfilter1);
	}
	public void onDestroy()
	{
		super.onDestroy();
	}
	public void onStop()
	{
		// Receivers and helpers are released here and chat_receiver is set to null, so the next
		// onResume builds and registers them again.
		super.onStop();
		connectionsdbhelper.close();
		MyApplication app=(MyApplication)getApplication();
		app.setChat_sound(chat_sound);
		try
		{
			unregisterReceiver(bc_receiver);
			bc_receiver=null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(chat_receiver);
			chat_receiver=null;
			chat_db.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onBackPressed()
	{
		Log.d("CDA", "onBackPressed Called");
		try 
		{
			// Same exit as the navigation buttons, but bc_receiver is left for onStop to
			// unregister.
			new Send_msg(adapter, getApplicationContext(), Chat_Activity.this).execute(new URI("http","backend.example","/Set_messages_as_read", "email_from="+email_from+"&"+"email_to="+email_to+"&"+"s_id="+sessionid, null).toASCIIString());			 
		} 
		catch (URISyntaxException e1) 
		{
			e1.printStackTrace();
		}
		((MyApplication)getApplication()).setPresent_chat_with("");
		Intent intent=new Intent(Chat_Activity.this,LoggedIn_MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	public void instantiate_chat()
	{
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.chat_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Every menu item is consumed without any action.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		switch (item.getItemId())
		{
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem mi)
	{
		return true;
	}
	protected void sendmessage()
	{
		message=et.getText().toString();
		et.setText("");
		// An empty box sends nothing, although it has already been cleared.
		if(message.compareTo("")!=0)
		{
			try
			{
				// Stored locally as outgoing ("to") before the network send, so the message
				// persists even if sendMessage throws.
				chat_db.insert_msg(email_to, "to", message, 1);
				MyApplication app=(MyApplication)getApplication();
				latest_msg=message;
				waiting_for_response=true;
				not_reached_msgs.add(message);
				// The wire format is text-email,qb_id, the shape chat_receiver parses. A
				// non-numeric partner id throws NumberFormatException, which skips the send and
				// the chat-time update but still adds the row below.
				chat.sendMessage(Integer.valueOf(others_qb_id), message+"-"+app.getEmail()+","+app.getQb_id());
				connectionsdbhelper.update_connections_chattime(email_to);
				
			}
			catch(NumberFormatException e1)
			{
				e1.printStackTrace();
			}
			catch(XMPPException e1)
			{
				e1.printStackTrace();
			}
			// The row is shown as "sending..." and its index is recorded, so that a confirmation
			// or a resend can clear the status.
			Chat_message mn=new Chat_message(false,message,"sending...");
			Date dt=new Date();
			mn.setMinutes(dt.getMinutes());
			mn.setSeconds(dt.getSeconds());
			mn.setHours(dt.getHours());
			mn.setMonth(dt.getMonth());
			mn.setYear(dt.getYear());
			mn.setDate(dt.getDate());
			chat_messages.add(mn);
			adapter.upDateEntries(chat_messages);
			listview.setSelection(listview.getCount()-1);
			chat_position_sending.add(chat_messages.size()-1);
			check_for_response();
		}
	}
	/**
	 * Posts a check 2.5 seconds later on the calling thread's looper, which is the UI thread for
	 * sends. If no confirmation has arrived by then, pending texts are resent over HTTP, as in
	 * chat_receiver's failure branch.
	 */
	public void check_for_response()
	{
		Handler handler=new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if(waiting_for_response)
				{
					waiting_for_response=false;
					int n=not_reached_msgs.size();
					int m=chat_position_sending.size();
					if(chat_position_sending.size()>0)
					{
						for(int i=0;i<m;i++)
						{
							int k=chat_position_sending.remove(0);
							// Positions are removed even when no pending text remains for them, so
							// chat_position_sending is always empty afterwards.
							if((i<n) && (k>=0))
							{
								Chat_message msg1=chat_messages.get(k);
								msg1.status="";
								chat_messages.set(k, msg1);
								adapter.upDateEntries(chat_messages);
								latest_msg="";
								Send_msg resend_task=new Send_msg(adapter, getApplicationContext(), Chat_Activity.this);
								URI msg_to_send=null;
								try 
								{
									msg_to_send=new URI("http://backend.example/update_message?email_from="+email_from+"&"+"email_to="+email_to+"&"+"msg="+Uri.encode(not_reached_msgs.remove(0))+"&s_id="+sessionid);			 
								} catch (URISyntaxException e1) 
								{
									e1.printStackTrace();
								}
								resend_task.execute(msg_to_send.toASCIIString());
							}
						}
					}
				}
			}
		},2500);
	}
	/**
	 * Scrolls the list to its end.
	 */
	public void toast()
	{
		listview.setSelection(adapter.getCount());
	}
	/**
	 * Replaces the in-memory list with chat_db's stored messages for this partner and redraws the
	 * list.
	 */
	public void updatechat()
	{
		chat_messages=chat_db.get_msgs(email_to);
		adapter.upDateEntries(chat_messages);
	}
}
