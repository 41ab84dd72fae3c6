/*
 * Holds one user's profile fields, request flag, picture, message and skill text.
 */
package com.telridex;

import android.graphics.Bitmap;

public class Users_info_list {

	public String email, name, speciality, qb_id;
	public boolean isrequest = false; 
	public Bitmap bits = null;
	public int number =0;
	public String message = "", time = "";
	public boolean update_list = false;
	public String skills = "";
}
