/*
 * Holds one feed row's who_email, whom_time and description as public strings.
 */
package com.telridex;

public class Home_feed_row_data {
	
	public String who_email;
	public String whom_time;
	public String description;
	public Home_feed_row_data() {
	}
	
}
