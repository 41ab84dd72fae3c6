/*
 * Holds one search result's fields; both coordinates default to 0.0.
 */
package com.telridex;

public class Data_from_search {
	public String email;
	public String name;
	public String skill;
	public Double lati=0.0;
	public Double longi=0.0;
	public String type;
	public String connection;
}
