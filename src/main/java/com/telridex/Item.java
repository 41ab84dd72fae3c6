/*
 * Plain holder for one event, filled by LoadEvents and LoadEventRequests from one JSON line. The
 * nine core fields go through the constructor and the rest through setters, and the getters return
 * every value unchanged.
 */
package com.telridex;

import android.graphics.Bitmap;

/**
 * One calendar event. Fromt and Tot hold its start and end as GMT text ("d MMM yyyy HH:mm:ss GMT");
 * bits, designation and event_by describe its creator in the event requests list.
 */
public class Item {

	/**
	 * Every value stays as the text the server sent, including the date parts and time, so callers
	 * parse them as they need.
	 */
	String event_name, event_time, email, date, month, year, description, place, type;
	String fromt, tot, designation, event_by;
	/**
	 * Stays null unless the creator's picture was downloaded. LoadEventRequests leaves it null
	 * when the fetch fails, and LoadEvents never sets it.
	 */
	Bitmap bits;

	/**
	 * The argument order matches the JSON keys name, time, email, date, month, year, description,
	 * place and type.
	 */
	public Item(String event_name, String event_time, String email, String date, String month,
			String year, String description, String place, String type) {
		this.event_name = event_name;
		this.event_time = event_time;
		this.email = email;
		this.date = date;
		this.month = month;
		this.year = year;
		this.description = description;
		this.place = place;
		this.type = type;
	}

	public String getevent_name() {
		return event_name;
	}

	public String getevent_time() {
		return event_time;
	}

	public String getEmail() {
		return email;
	}

	public String getDate() {
		return date;
	}

	public String getMonth() {
		return month;
	}

	public String getYear() {
		return year;
	}

	public String getDescription() {
		return description;
	}

	public String getPlace() {
		return place;
	}

	public String getType() {
		return type;
	}

	public String getFromt() {
		return fromt;
	}

	public void setFromt(String fromt) {
		this.fromt = fromt;
	}

	public String getTot() {
		return tot;
	}

	public void setTot(String tot) {
		this.tot = tot;
	}

	public Bitmap getBits() {
		return bits;
	}

	public void setBits(Bitmap bits) {
		this.bits = bits;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public String getEvent_by() {
		return event_by;
	}

	public void setEvent_by(String event_by) {
		this.event_by = event_by;
	}
}
