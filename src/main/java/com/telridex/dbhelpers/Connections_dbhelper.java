/*
 * Keeps the signed-in user's connections in a SQLite table named from that user's email, inside
 * the NetEasy_app database file that Profile_dbhelper also opens. The constructor fixes the email
 * suffix once. Each public method first calls table_check, then reads or writes rows matched on
 * the EMAIL column. Rows are added by the insert methods and changed by the update methods, which
 * touch only rows already present. get_connections returns them as a JSONArray, newest chat first.
 */
package com.telridex.dbhelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telridex.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connections_dbhelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "NetEasy_app";
	private static String TABLE_NAME = "connections_table_";
	MyApplication app;
	/**
	 * The signed-in user's email with '@' and '.' turned into '_', set once in the constructor;
	 * every statement builds its table name from it.
	 */
	String emailer;

	public Connections_dbhelper(Context context,MyApplication app) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.app=app;
		emailer=app.getEmail();
		// Only '@' and '.' are replaced, so the table name is the email with those two characters
		// changed to '_'; any other character (a hyphen or plus) stays, so the SQL always quotes it.
		emailer=emailer.replaceAll("@", "_");
		emailer=emailer.replaceAll("\\.", "_");
		TABLE_NAME=TABLE_NAME+emailer;
		}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no key or unique constraint, so nothing stops two rows from sharing an EMAIL.
		// MODIFIED and LATESTCHATTIME hold the packed integer dates built below.
		String create_table = "CREATE TABLE IF NOT EXISTS " + "\"connections_table_" + emailer + "\"(" +
				"NAME TEXT,"+"EMAIL TEXT,"+"QBID INTEGER," +"SKILLS TEXT,"+"MODIFIED INTEGER," +"NUMBER TEXT,"+"LATESTCHATTIME INTEGER)";
		try {
			db.execSQL(create_table);
		}catch(Exception e){
			Log.e("hey",e.getMessage());
		}
	}
	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + "\"connections_table_" + emailer + "\"");
		// Create tables again
		onCreate(db);
	}
/**
 * onCreate runs only when the NetEasy_app file is first created, and Profile_dbhelper opens the
 * same file at the same version. So whichever helper opens it second never gets its onCreate
 * called, and this CREATE TABLE IF NOT EXISTS is what makes its table exist.
 */
public void table_check()
{
	SQLiteDatabase db = getReadableDatabase();
	String create_table = "CREATE TABLE IF NOT EXISTS " + "\"connections_table_" + emailer + "\"(" +
			"NAME TEXT,"+"EMAIL TEXT,"+"QBID INTEGER," +"SKILLS TEXT,"+"MODIFIED INTEGER," +"NUMBER TEXT,"+"LATESTCHATTIME INTEGER)";
	try {
		db.execSQL(create_table);
	}catch(Exception e){
		Log.e("hey",e.getMessage());
	}
}

	/**
	 * Rewrites the fields of rows whose EMAIL matches; when none match, nothing is written, so new
	 * contacts must go through an insert method. A qb_id that isn't an int makes
	 * NumberFormatException escape before the update.
	 */
	public void update_connections(String email,String name,String skills,String qb_id,String number)
	{

		table_check();
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv=new ContentValues();
		Cursor res=db.rawQuery("SELECT * FROM "+"\"connections_table_"+emailer+"\" WHERE EMAIL=?",new String[]{String.valueOf(email)});
		if(res.getCount()>0)
		{
			res.moveToFirst();
			cv.put("EMAIL",email);
			cv.put("NAME",name);
			cv.put("SKILLS",skills);
			cv.put("NUMBER",number);
			cv.put("QBID",Integer.parseInt(qb_id));
			java.util.Date d=new java.util.Date();
			// getYear counts years since 1900 and getMonth starts at 0, so offset 120, month index
			// 0 and day 9 give 1200000 + 0 + 9 = 1200009.
			cv.put("MODIFIED",d.getYear()*10000+d.getMonth()*100+d.getDate());
			db.update("\"connections_table_"+emailer+"\"", cv, "EMAIL = ?", new String[]{String.valueOf(email)});


		}
		res.close();
	}
	public void update_connections_chattime(String email)
	{

		table_check();
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv=new ContentValues();
		Cursor res=db.rawQuery("SELECT * FROM "+"\"connections_table_"+emailer+"\" WHERE EMAIL=?",new String[]{String.valueOf(email)});
		if(res.getCount()>0)
		{
			res.moveToFirst();

			java.util.Date d=new java.util.Date();
			// Packs the year offset, the 0-based month, the day and the hour: 120, 0, 9 and 14
			// give 120000000 + 0 + 900 + 14 = 120000914. This stays well under the int limit, and
			// later hours compare higher.
			cv.put("LATESTCHATTIME",d.getYear()*1000000+d.getMonth()*10000+d.getDate()*100+d.getHours());
			db.update("\"connections_table_"+emailer+"\"", cv, "EMAIL = ?", new String[]{String.valueOf(email)});


		}
		res.close();
	}

/**
 * Each element with an existing row gets the same update as update_connections. Elements that lack
 * a key or have a non-numeric qb_id are dropped by the empty catch, and the loop goes on.
 */
public void update_all_connections(JSONArray array) {
	table_check();
	String email;
	String name;
	String skills;
	String qb_id;
	String number;
	SQLiteDatabase db = this.getWritableDatabase();
	JSONObject json;
	for (int i = 0; i < array.length(); i++) {
		try {
			json = array.getJSONObject(i);
			email = json.getString("email");
			skills = json.getString("skills");
			name = json.getString("name");
			qb_id = json.getString("qb_id");
			number = json.getString("number");
			ContentValues cv=new ContentValues();
			Cursor res=db.rawQuery("SELECT * FROM "+"\"connections_table_"+emailer+"\" WHERE EMAIL=?",new String[]{email});
			if(res.getCount()>0)
			{
				res.moveToFirst();
				cv.put("EMAIL",email);
				cv.put("NAME",name);
				cv.put("SKILLS",skills);
				cv.put("NUMBER",number);
				cv.put("QBID",Integer.parseInt(qb_id));
				java.util.Date d=new java.util.Date();
				cv.put("MODIFIED",d.getYear()*10000+d.getMonth()*100+d.getDate());
				db.update("\"connections_table_"+emailer+"\"", cv, "EMAIL = ?", new String[]{email});


			}
			res.close();

		}
		catch (Exception e)
		{


		}
	}
}
	/**
	 * Adds a row with no check for an existing EMAIL, so two calls for one email leave two rows,
	 * and later updates change both. LATESTCHATTIME 0 places it last in get_connections.
	 */
	public void insert_connections(String email,String name,String skills,String qb_id,String number)
	{

		table_check();
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv=new ContentValues();
		cv.put("EMAIL",email);
		cv.put("NAME",name);
		cv.put("SKILLS",skills);
		cv.put("NUMBER",number);
		cv.put("QBID",Integer.parseInt(qb_id));
		cv.put("LATESTCHATTIME",0);
		java.util.Date d=new java.util.Date();
		cv.put("MODIFIED",d.getYear()*10000+d.getMonth()*100+d.getDate());
		db.insert("\"connections_table_"+emailer+"\"",null,cv);
	}

	/**
	 * Upserts each element, overwriting the matching row or inserting a new one. Both paths use
	 * the same values, so an existing contact's LATESTCHATTIME resets to 0 and it drops to the end
	 * of the chat order. Bad elements are logged and skipped.
	 */
	public void insert_all_connections(JSONArray array) {
		table_check();
		String email;
		String name;
		String skills;
		String qb_id;
		String number;
		SQLiteDatabase db = this.getWritableDatabase();
		JSONObject json;
		for (int i = 0; i < array.length(); i++) {
			try {
				json = array.getJSONObject(i);
				email = json.getString("email");
				skills = json.getString("skills");
				name = json.getString("name");
				qb_id = json.getString("qb_id");
				number = json.getString("number");
				Cursor res=db.rawQuery("SELECT * FROM "+"\"connections_table_"+emailer+"\" WHERE EMAIL=?",new String[]{email});
				ContentValues cv=new ContentValues();
				cv.put("EMAIL",email);
				cv.put("NAME",name);
				cv.put("SKILLS",skills);
				cv.put("NUMBER",number);
				cv.put("QBID",Integer.parseInt(qb_id));
				cv.put("LATESTCHATTIME",0);
				java.util.Date d=new java.util.Date();
				cv.put("MODIFIED",d.getYear()*10000+d.getMonth()*100+d.getDate());
				if(res.getCount()>0) {
					db.update("\"connections_table_"+emailer+"\"", cv, "EMAIL = ?", new String[]{email});
				}
				else {
					Log.e("Connection dbhelper","inserted");
					db.insert("\"connections_table_"+emailer+"\"", null, cv);
				}
				res.close();
			}
			catch (Exception e)
			{
				Log.e("inserting Error connections dbhelper",e.getMessage());


			}
		}
	}


	/**
	 * Each row becomes an object with keys name, email, skills, number, qb_id and modified; QBID
	 * and MODIFIED are read as strings, and LATESTCHATTIME only sets the order.
	 */
	public JSONArray get_connections()
	{
		table_check();
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "SELECT  * FROM " + "\"connections_table_" + emailer +"\" ORDER BY LATESTCHATTIME DESC";
		Cursor res = db.rawQuery( selectQuery, null );
		res.moveToFirst();
		JSONArray json_array=new JSONArray();
		JSONObject json;
		while(res.isAfterLast() == false&&res!=null){
			try {
				json = new JSONObject();
				json.put("name", res.getString(res.getColumnIndex("NAME")));
				json.put("email", res.getString(res.getColumnIndex("EMAIL")));
				Log.e("Connections get adapter",res.getString(res.getColumnIndex("EMAIL")));
				json.put("skills", res.getString(res.getColumnIndex("SKILLS")));
				json.put("number", res.getString(res.getColumnIndex("NUMBER")));
				json.put("qb_id", res.getString(res.getColumnIndex("QBID")));
				json.put("modified", res.getString(res.getColumnIndex("MODIFIED")));
				json_array.put(json);
				res.moveToNext();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		res.close();
		if(json_array.length()<=0)
		{
			// An empty table yields null rather than an empty array, so callers must check for
			// null.
			json_array=null;
		}
		return json_array;
}}
