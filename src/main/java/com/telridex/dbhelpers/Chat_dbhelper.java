package com.telridex.dbhelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telridex.Chat_message;
import com.telridex.application.MyApplication;

import java.util.ArrayList;
import java.util.Date;

/**
 * SQLite helper that keeps one chat table and one notification table per signed-in email, both in
 * one database file. Each table name is "chat_table_" or "noti_table_" followed by the email with
 * "@" and "." turned into "_".
 */
public class Chat_dbhelper extends SQLiteOpenHelper{

	public Chat_dbhelper(Context context,MyApplication app) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.app = app;
		// The email is read once, here. Calling setEmail on app later does not change which tables
		// this helper uses.
		emailer = app.getEmail();
		emailer = emailer.replaceAll("@", "_");
		emailer = emailer.replaceAll("\\.", "_");

		Log.e("emailer", emailer);
		TABLE_NAME += emailer;
	}

	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "NetEasy_app";
	private static String TABLE_NAME = "chat_table_";
	MyApplication app;
	String emailer;

	/**
	 * This runs only when the database file is first created. Tables for any email used later come
	 * from table_check.
	 */
	public void onCreate(SQLiteDatabase db) {

		String create_table = "CREATE TABLE IF NOT EXISTS "+"\"chat_table_"+emailer+"\""+" ("
				+"FROM_TO"+" TEXT,"
				+"EMAIL"+" TEXT,"
				+"MSG"+" TEXT,"
				+"DATE"+" INTEGER,"
				+"MONTH"+" INTEGER,"
				+"YEAR"+" INTEGER,"
				+"HOURS"+" INTEGER,"
				+"MINUTES"+" INTEGER,"
				+"SECONDS"+" INTEGER,"
				+"GMT"+" TEXT,"
				+"SEEN"+" INTEGER"
				+ ")";

		try{
			db.execSQL(create_table);
		}catch(Exception e){
			Log.e("hey", e.getMessage());
		}
		
		create_table = "CREATE TABLE IF NOT EXISTS "+"\"noti_table_"+emailer+"\""+" ("
				+"EMAIL"+" TEXT,"
				+"NOTI"+" INTEGER"
				+ ")";

		try{
			db.execSQL(create_table);
		}catch(Exception e){
			Log.e("hey", e.getMessage());
		}
		
		
	}

	
	/**
	 * Only the chat table is dropped. The notification table is kept, and onCreate leaves it alone
	 * because of IF NOT EXISTS.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		db.execSQL("DROP TABLE IF EXISTS " + "\"chat_table_"+emailer+"\"");
 
        // Create tables again
        onCreate(db);
	}

	
	/**
	 * Every public method calls this first, so both tables exist for the current email even if
	 * onCreate ran under another one. IF NOT EXISTS makes repeat calls do nothing.
	 */
	public void table_check(){
		SQLiteDatabase db = this.getReadableDatabase();
		
		String create_table = "CREATE TABLE IF NOT EXISTS "+"\"chat_table_"+emailer+"\""+" ("
				+"FROM_TO"+" TEXT,"
				+"EMAIL"+" TEXT,"
				+"MSG"+" TEXT,"
				+"DATE"+" INTEGER,"
				+"MONTH"+" INTEGER,"
				+"YEAR"+" INTEGER,"
				+"HOURS"+" INTEGER,"
				+"MINUTES"+" INTEGER,"
				+"SECONDS"+" INTEGER,"
				+"GMT"+" TEXT,"
				+"SEEN"+" INTEGER"
				+ ")";

		try{
			db.execSQL(create_table);
		}catch(Exception e){
			Log.e("hey", e.getMessage());
		}
		

		create_table = "CREATE TABLE IF NOT EXISTS "+"\"noti_table_"+emailer+"\""+" ("
				+"EMAIL"+" TEXT,"
				+"NOTI"+" INTEGER"
				+ ")";

		try{
			db.execSQL(create_table);
		}catch(Exception e){
			Log.e("hey", e.getMessage());
		}
		
	}

	
	/**
	 * Adds noti to the count stored for email, or creates the row with noti if there is none. For
	 * example, a stored 3 and a noti of 2 leave 5. A negative noti lowers the count.
	 */
	public void update_noti(String email,int noti){
		table_check();
		SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();
		
		Cursor res = db.rawQuery("SELECT * FROM "+"\"noti_table_"+emailer+"\""+" WHERE EMAIL=?", new String[]{String.valueOf(email)});

		if(res.getCount()>0){
			res.moveToFirst();
			
			int stored_noti = res.getInt(res.getColumnIndex("NOTI"));
			
			values.put("NOTI", stored_noti+noti);
			db.update("\"noti_table_"+emailer+"\"", values, "EMAIL = ?", new String[]{String.valueOf(email)});
		}else{
			values.put("NOTI", noti);
			values.put("EMAIL", email);
			db.insert("\"noti_table_"+emailer+"\"", null, values);
		}
		res.close();
	}
	
	/**
	 * If the row is missing, it is created with 0, so get_noti then finds an explicit 0 row.
	 */
	public void set_noti_tozero(String email){
		table_check();
		SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();
		
		Cursor res = db.rawQuery("SELECT * FROM "+"\"noti_table_"+emailer+"\""+" WHERE EMAIL=?", new String[]{String.valueOf(email)});

		if(res.getCount()>0){
			res.moveToFirst();
			
			values.put("NOTI", 0);
			db.update("\"noti_table_"+emailer+"\"", values, "EMAIL = ?", new String[]{String.valueOf(email)});
		}else{
			values.put("NOTI", 0);
			values.put("EMAIL", email);
			db.insert("\"noti_table_"+emailer+"\"", null, values);
		}
		res.close();
	}
	
	/**
	 * Returns 0 when email has no row.
	 */
	public int get_noti(String email){
		table_check();
		int noti = 0;
		SQLiteDatabase db = this.getWritableDatabase();
	    
		Cursor res = db.rawQuery("SELECT * FROM "+"\"noti_table_"+emailer+"\""+" WHERE EMAIL=?", new String[]{String.valueOf(email)});
		res.moveToFirst();
		
		if(res.getCount()>0){		
			noti = res.getInt(res.getColumnIndex("NOTI"));	
		}
		res.close();
		return noti;
	}
	
	
	/**
	 * Sums NOTI over every email's row. An empty table gives 0.
	 */
	public int get_all_noti(){
		table_check();
		int noti = 0;
		SQLiteDatabase db = this.getWritableDatabase();
	    
		Cursor res = db.rawQuery("SELECT * FROM "+"\"noti_table_"+emailer+"\"", null);
		res.moveToFirst();
		
		while(!res.isAfterLast()&&res!=null){
			noti+= res.getInt(res.getColumnIndex("NOTI"));	
			res.moveToNext();
		}
		res.close();
		return noti;
	}
	

	public void insert_msg(String email,String from_to,String msg,int seen){
		table_check();
		SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put("EMAIL", email);
	    values.put("FROM_TO", from_to);
	    values.put("MSG", msg);
	    
	    // Date.getYear() counts years since 1900 and getMonth() starts at 0, so YEAR and MONTH are
	    // stored in that form. The split fields use the device time zone, while GMT holds the same
	    // instant as text.
	    Date dt = new Date();
	    values.put("DATE", dt.getDate());
	    values.put("MONTH", dt.getMonth());
	    values.put("YEAR", dt.getYear());
	    values.put("HOURS", dt.getHours());
	    values.put("MINUTES", dt.getMinutes());
	    values.put("SECONDS", dt.getSeconds());
	    values.put("SEEN", seen);
	    values.put("GMT", dt.toGMTString());
		
		db.insert("\"chat_table_"+emailer+"\"", null, values);
		
	}
	
	public void insert_complete_msg(String email,String from_to,String msg,
									String date,String month,String year,
									String time,int seen,String gmt){
		table_check();
		SQLiteDatabase db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put("EMAIL", email);
	    values.put("FROM_TO", from_to);
	    values.put("MSG", msg);
	    
	    // These are stored exactly as given. get_msgs and get_last_msg sort them together with
	    // rows written by insert_msg.
	    values.put("DATE", date);
	    values.put("MONTH", month);
	    values.put("YEAR", year);

		// time is packed as HHMMSS
		int time_int = Integer.parseInt(time);
	    // For example, "143005" gives 14, 30 and 5. "093005" parses to 93005 and gives 9, 30 and
	    // 5. A non-numeric time throws NumberFormatException before anything is inserted.
	    values.put("HOURS", time_int/10000);
	    time_int = time_int%10000;
	    values.put("MINUTES", time_int/100);
	    time_int = time_int%100;
	    values.put("SECONDS", time_int);
	    values.put("SEEN", seen);
	    values.put("GMT", gmt);
		
		db.insert("\"chat_table_"+emailer+"\"", null, values);
		
	}
	
	public ArrayList<Chat_message> get_msgs(String email){
		table_check();
		ArrayList<Chat_message> list = new ArrayList<>();
		
		SQLiteDatabase db = this.getReadableDatabase(); 

		// The newest 100 messages for email, newest first; each is put in front, so the list runs oldest first.
		Cursor res = db.rawQuery("SELECT * FROM "+"\"chat_table_"+emailer+"\""+" WHERE EMAIL=?"+
				" ORDER BY YEAR DESC,MONTH DESC,DATE DESC,HOURS DESC,MINUTES DESC,SECONDS DESC,ROWID DESC LIMIT 100", new String[]{String.valueOf(email)});
		res.moveToFirst();
		
		while(res.isAfterLast() == false){
		    String msg = res.getString(res.getColumnIndex("MSG"));
		    String from_to = res.getString(res.getColumnIndex("FROM_TO"));
		    
		    int date = res.getInt(res.getColumnIndex("DATE"));
		    int month = res.getInt(res.getColumnIndex("MONTH"));
		    int year = res.getInt(res.getColumnIndex("YEAR"));
		    int hours = res.getInt(res.getColumnIndex("HOURS"));
		    int minutes = res.getInt(res.getColumnIndex("MINUTES"));
		    int seconds = res.getInt(res.getColumnIndex("SECONDS"));
		    
		    boolean fromto;
		    
		    // Any FROM_TO value containing "to" maps to false. Every other value maps to true.
		    if(from_to.contains("to")){
		    	fromto = false;
		    }else{
		    	fromto = true;
		    }
		    
		    Chat_message chat_message = new Chat_message(fromto, msg,"");
		    chat_message.setMinutes(minutes);
		    chat_message.setHours(hours);
		    chat_message.setMonth(month);
		    chat_message.setYear(year);
		    chat_message.setDate(date);
		    chat_message.setSeconds(seconds);
		    
		    list.add(0, chat_message);
		    
		    res.moveToNext();
		}
		res.close();
		
		return list;
		
	}
	
	
	public Chat_message get_last_msg(String email){
		table_check();
		SQLiteDatabase db = this.getReadableDatabase(); 
		// Descending order puts the newest row first (the later written within one second), and only that row is read.
		Cursor res = db.rawQuery("SELECT * FROM "+"\"chat_table_"+emailer+"\""+" WHERE EMAIL=?"+
				" ORDER BY YEAR DESC,MONTH DESC,DATE DESC,HOURS DESC,MINUTES DESC,SECONDS DESC,ROWID DESC"
						, new String[]{String.valueOf(email)});  
		res.moveToFirst();
		
		String comment = "";
		int date = 0,month = 0,year = 0,hours = 0,minutes = 0,seconds = 0;
		
		if(res.getCount()>0){
			if(!res.isAfterLast()){
				if(!res.isNull(res.getColumnIndex("MSG"))){
					comment = res.getString(res.getColumnIndex("MSG"));	
					date = res.getInt(res.getColumnIndex("DATE"));
				    month = res.getInt(res.getColumnIndex("MONTH"));
				    year = res.getInt(res.getColumnIndex("YEAR"));
				    hours = res.getInt(res.getColumnIndex("HOURS"));
				    minutes = res.getInt(res.getColumnIndex("MINUTES"));
				    seconds = res.getInt(res.getColumnIndex("SECONDS"));
				}
		    }
		}
		res.close();
		    
	    
	    // When there is no row or MSG is null, this returns an empty message with every time field
	    // 0. The first argument here is always false.
	    Chat_message msg = new Chat_message(false, comment,"");
	    msg.setHours(hours);
	    msg.setSeconds(seconds);
	    msg.setMinutes(minutes);
	    msg.setMonth(month);
	    msg.setYear(year);
	    msg.setDate(date);
		
		return msg;
	}
	
	
}
