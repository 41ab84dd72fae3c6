/*
 * Value object for one chat message: the constructor sets side, text and status, and setters fill
 * in the time parts afterwards, with setHours folding the hour into 12-hour form.
 */
package com.telridex;

/**
 * One chat line: left is true for a message from the other person. The time fields follow
 * java.util.Date (year since 1900, month 0-11); the hour is kept on a 12-hour clock with its AM/PM.
 */
public class Chat_message {

	public boolean left;
	public String comment;
	public String status;
	int date, month, year, hours, minutes, seconds;
	String ampm = "AM";

	public Chat_message(boolean left, String comment, String status) {
		this.left = left;
		this.comment = comment;
		this.status = status;
	}

	public String getComment() {
		return comment;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getHours() {
		return hours;
	}

	public void setHours(int hours) {
		// Hours 0-11 are AM and 12-23 are PM. The modulo maps both 0 and 12 to 12, so 0 gives 12
		// AM, 12 gives 12 PM and 13 gives 1 PM.
		ampm = hours < 12 ? "AM" : "PM";
		this.hours = hours % 12 == 0 ? 12 : hours % 12;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public String getAmpm() {
		return ampm;
	}
}
