/*
 * Holds one skill name with its like and dislike counts.
 */
package com.telridex;

public class Users_skills_list {
	
	public String skill = "";
	public int likes = 0, dislikes = 0; 
}
