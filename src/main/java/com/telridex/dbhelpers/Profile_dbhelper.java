/*
 * Stores profile records in a table named from the signed-in user's email, inside the same
 * NetEasy_app database file that Connections_dbhelper opens. The constructor fixes the email
 * suffix, and table_check creates the table on demand before each read or write. insert_profile
 * adds rows, update_profile rewrites rows that already exist, and get_profile returns the first
 * row for an email as a JSONObject, or null. MODIFIED is kept as formatted text, not as a packed
 * integer.
 */
package com.telridex.dbhelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telridex.application.MyApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile_dbhelper  extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "NetEasy_app";
	private static String TABLE_NAME = "profile_table_";
	MyApplication app;
	String emailer;

	public Profile_dbhelper(Context context,MyApplication app) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.app=app;
		emailer=app.getEmail();
		// Same mapping as in Connections_dbhelper: only '@' and '.' become '_', and the statements
		// quote the resulting table name.
		emailer=emailer.replaceAll("@", "_");
				emailer=emailer.replaceAll("\\.", "_");
				Log.e("emailer",emailer);
				TABLE_NAME=TABLE_NAME+emailer;
				}

@Override
public void onCreate(SQLiteDatabase db) {
	// There is no primary key or unique constraint. LATITUDE and LONGITUDE are stored as text
	// exactly as passed, and MODIFIED holds the text stamp written by the insert and update
	// methods.
	String create_table = "CREATE TABLE IF NOT EXISTS " + "\"profile_table_" + emailer + "\"(" +
			"NAME TEXT,"+"EMAIL TEXT,"+"SKILLS TEXT,"
			+"SEEKING TEXT,"+"PROVIDING TEXT,"+"POSITION TEXT,"+"LOCATION TEXT,"
			+"ONELINE TEXT,"+"LATITUDE TEXT,"+"LONGITUDE TEXT,"+"GROUPS TEXT,"
			+"MOBILE TEXT," +"ADDRESS TEXT,"+"STATUS TEXT,"+"QBID INTEGER," +"MODIFIED TEXT)";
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
		db.execSQL("DROP TABLE IF EXISTS " + "\"profile_table_" + emailer + "\"");
		// Create tables again
		onCreate(db);
	}
/**
 * Needed for the same reason as in Connections_dbhelper. onCreate runs only once for the shared
 * file, so this statement is what creates the table when the other helper opened the file first.
 */
public void table_check()
{
	SQLiteDatabase db = getReadableDatabase();
	String create_table = "CREATE TABLE IF NOT EXISTS " + "\"profile_table_" + emailer + "\"(" +
			"NAME TEXT,"+"EMAIL TEXT,"+"SKILLS TEXT,"
			+"SEEKING TEXT,"+"PROVIDING TEXT,"+"POSITION TEXT,"+"LOCATION TEXT,"
			+"ONELINE TEXT,"+"LATITUDE TEXT,"+"LONGITUDE TEXT,"+"GROUPS TEXT,"
			+"MOBILE TEXT," +"ADDRESS TEXT,"+"STATUS TEXT,"+"QBID INTEGER," +"MODIFIED TEXT)";
	try {
		db.execSQL(create_table);
	}catch(Exception e){
		Log.e("hey",e.getMessage());
	}
}
	/**
	 * Overwrites every column of the rows whose EMAIL matches, EMAIL included with its own value.
	 * When no row matches, nothing is inserted. A qb_id that isn't an int makes
	 * NumberFormatException escape.
	 */
	public void update_profile(String email,String name,String skills,String seeking,String providing,String position
									,String location,String oneline,String latitude,String longitude,String groups,String mobile
									,String address,String status,String qb_id)
	{

        table_check();
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv=new ContentValues();
		Cursor res=db.rawQuery("SELECT * FROM "+"\"profile_table_"+emailer+"\" WHERE EMAIL=?",new String[]{String.valueOf(email)});
		if(res.getCount()>0)
		{
            res.moveToFirst();
			cv.put("EMAIL",email);
			cv.put("NAME",name);
			cv.put("SKILLS",skills);
			cv.put("SEEKING",seeking);
			cv.put("PROVIDING",providing);
			cv.put("POSITION",position);
			cv.put("LOCATION",location);
			cv.put("ONELINE",oneline);
			cv.put("LATITUDE",latitude);
			cv.put("LONGITUDE",longitude);
			cv.put("GROUPS",groups);
			cv.put("MOBILE",mobile);
			cv.put("ADDRESS",address);
			cv.put("STATUS",status);
			cv.put("QBID",Integer.parseInt(qb_id));
			java.util.Date d=new java.util.Date();
			// Uses the default time zone. Because the month comes first, these strings don't sort
			// in time order when compared as text.
			DateFormat df=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			String reportDate=df.format(d);
			cv.put("MODIFIED", reportDate);
			db.update("\"profile_table_"+emailer+"\"", cv, "EMAIL = ?", new String[]{String.valueOf(email)});

		}
		res.close();
	}


	/**
	 * Adds a row unconditionally. A second call for the same email leaves two rows, and
	 * get_profile then returns only the first one the query yields.
	 */
	public void insert_profile(String email,String name,String skills,String seeking,String providing,String position
			,String location,String oneline,String latitude,String longitude,String groups,String mobile
			,String address,String status,String qb_id)
	{
        table_check();
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv=new ContentValues();
		cv.put("EMAIL",email);
		cv.put("NAME",name);
		cv.put("SKILLS",skills);
		cv.put("SEEKING",seeking);
		cv.put("PROVIDING",providing);
		cv.put("POSITION",position);
        cv.put("LOCATION",location);
        cv.put("ONELINE",oneline);
        cv.put("LATITUDE",latitude);
        cv.put("LONGITUDE",longitude);
        cv.put("GROUPS",groups);
        cv.put("MOBILE",mobile);
        cv.put("ADDRESS",address);
        cv.put("STATUS",status);
        cv.put("QBID",Integer.parseInt(qb_id));
		DateFormat df=new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		java.util.Date d=new java.util.Date();
		String reportDate=df.format(d);
		cv.put("MODIFIED", reportDate);
		db.insert("\"profile_table_"+emailer+"\"",null,cv);
	}

	/**
	 * Copies every column of the first matching row into a JSONObject under lower-case keys, with
	 * QBID returned as a string. When no row matches, it returns null.
	 */
	public JSONObject get_profile(String email)
    {
        table_check();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + "\"profile_table_" + emailer + "\" WHERE EMAIL=?";
        Cursor res = db.rawQuery( selectQuery, new String[]{String.valueOf(email)} );
        res.moveToFirst();
        JSONObject json=null;
        // With no row, moveToFirst leaves the cursor after the last row, so this is skipped and
        // json stays null.
        if(res.isAfterLast() == false&&res!=null){
            try {
                json = new JSONObject();
                json.put("name",res.getString(res.getColumnIndex("NAME")));
                json.put("email",res.getString(res.getColumnIndex("EMAIL")));
				json.put("providing", res.getString(res.getColumnIndex("PROVIDING")));
				json.put("seeking", res.getString(res.getColumnIndex("SEEKING")));
				json.put("skills", res.getString(res.getColumnIndex("SKILLS")));
				json.put("position", res.getString(res.getColumnIndex("POSITION")));
				json.put("location", res.getString(res.getColumnIndex("LOCATION")));
				json.put("oneline", res.getString(res.getColumnIndex("ONELINE")));
				json.put("latitude", res.getString(res.getColumnIndex("LATITUDE")));
				json.put("longitude", res.getString(res.getColumnIndex("LONGITUDE")));
				json.put("groups", res.getString(res.getColumnIndex("GROUPS")));
				json.put("mobile", res.getString(res.getColumnIndex("MOBILE")));
				json.put("address", res.getString(res.getColumnIndex("ADDRESS")));
				json.put("status", res.getString(res.getColumnIndex("STATUS")));
				json.put("qb_id", res.getString(res.getColumnIndex("QBID")));
                json.put("modified", res.getString(res.getColumnIndex("MODIFIED")));
            }
			catch (JSONException e)
            {
				e.printStackTrace();
			}
		}
		res.close();
		return json;
	}

	}
