package com.telridex.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.quickblox.module.chat.xmpp.QBPrivateChat;

import java.util.ArrayList;

/**
 * Process-wide state that screens share through the Application instance. Every field lives only
 * in memory, so all of it returns to these defaults whenever the process starts again.
 */
public class MyApplication extends Application{

	public Context context;
	/**
	 * Stays null until setchat is called, so callers of getchat must handle null.
	 */
	QBPrivateChat chat = null;
	public String email = "";
	public double lati = 0,longi = 0;
	public String provide = "",seek = "";
	/**
	 * Starts at -1, so a stored 0 can be told apart from no selection having been stored yet.
	 */
	public int current_seeking_selection = -1;
	public ArrayList<String> groups_list = new ArrayList<>();
	public boolean success_chat_login = false;
	public int current_frag = 1;
	/**
	 * These are not initialised, so all four start false.
	 */
	public boolean tutorial_home,tutorial_calendar,tutorial_profile,tutorial_groups;
	public int chat_resume = 0;
	public Bitmap profile_pic = null;
	public boolean load_groups_part_home = false;
	/**
	 * Stays 0 until setQb_id is called.
	 */
	public int Qb_id = 0;
	public String sessionid = "";
	public boolean chat_sound = false;
	public String present_chat_with = "";

	public boolean isChat_sound() {
		return chat_sound;
	}

	public void setChat_sound(boolean chat_sound) {
		this.chat_sound = chat_sound;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public String getPresent_chat_with() {
		return present_chat_with;
	}

	public void setPresent_chat_with(String present_chat_with) {
		this.present_chat_with = present_chat_with;
	}

	public int getQb_id() {
		return Qb_id;
	}

	public void setQb_id(int qb_id) {
		Qb_id = qb_id;
	}

	public boolean isTutorial_calendar() {
		return tutorial_calendar;
	}

	public void setTutorial_calendar(boolean tutorial_calendar) {
		this.tutorial_calendar = tutorial_calendar;
	}

	public boolean isTutorial_profile() {
		return tutorial_profile;
	}

	public void setTutorial_profile(boolean tutorial_profile) {
		this.tutorial_profile = tutorial_profile;
	}

	public boolean isTutorial_groups() {
		return tutorial_groups;
	}

	public void setTutorial_groups(boolean tutorial_groups) {
		this.tutorial_groups = tutorial_groups;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isTutorial_home() {
		return tutorial_home;
	}

	public void setTutorial_home(boolean tutorial_home) {
		this.tutorial_home = tutorial_home;
	}

	public boolean isLoad_groups_part_home() {
		return load_groups_part_home;
	}

	public void setLoad_groups_part_home(boolean load_groups_part_home) {
		this.load_groups_part_home = load_groups_part_home;
	}

	public Bitmap getProfile_pic() {
		return profile_pic;
	}

	public void setProfile_pic(Bitmap profile_pic) {
		this.profile_pic = profile_pic;
	}

	public int getChat_resume() {
		return chat_resume;
	}

	public void setChat_resume(int chat_resume) {
		this.chat_resume = chat_resume;
	}

	public int getCurrent_frag() {
		return current_frag;
	}

	public void setCurrent_frag(int current_frag) {
		this.current_frag = current_frag;
	}

	String presentfragment = "";

	public String getPresentfragment() {
		return presentfragment;
	}

	public void setPresentfragment(String presentfragment) {
		this.presentfragment = presentfragment;
	}

	public boolean isSuccess_chat_login() {
		return success_chat_login;
	}

    /**
     * These counters start at 0 and change only through their setters.
     */
    int chat_noti = 0,req_noti = 0,event_req_noti = 0;

    public int getChat_noti() {return chat_noti;}
    public void setChat_noti(int chat_noti) {this.chat_noti = chat_noti;}
    public int getReq_noti() {
        return req_noti;
    }
    public void setReq_noti(int req_noti) {
        this.req_noti = req_noti;
    }
    public int getEvent_req_noti() {
        return event_req_noti;
    }
    public void setEvent_req_noti(int event_req_noti) {
        this.event_req_noti = event_req_noti;
    }

	public void setSuccess_chat_login(boolean success_chat_login) {
		this.success_chat_login = success_chat_login;
	}

	/**
	 * Returns the stored list itself, so any change the caller makes is seen by every other
	 * reader.
	 */
	public ArrayList<String> getGroups_list() {
		return groups_list;
	}
	/**
	 * Keeps the passed reference, so later changes the caller makes to that list show up here too.
	 */
	public void setGroups_list(ArrayList<String> groups_list) {this.groups_list = groups_list;}
	public int getCurrent_seeking_selection() {
		return current_seeking_selection;
	}
	public void setCurrent_seeking_selection(int current_seeking_selection) {this.current_seeking_selection = current_seeking_selection;}
	public String getProvide() {
		return provide;
	}
	public void setProvide(String provide) {
		this.provide = provide;
	}
	public String getSeek() {
		return seek;
	}
	public void setSeek(String seek) {
		this.seek = seek;
	}
	public double getLati() {
		return lati;
	}
	public void setLati(double lati) {
		this.lati = lati;
	}
	public double getLongi() {
		return longi;
	}
	public void setLongi(double longi) {
		this.longi = longi;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public QBPrivateChat getchat() {
		return chat;
	}
	public void setchat(QBPrivateChat chat) {
		this.chat = chat;
	}
	/**
	 * Both lists start empty and, like groups_list, are handed out and stored by reference.
	 */
	ArrayList<Integer> willing_seeking_list = new ArrayList<Integer>();
	ArrayList<Integer> willing_providing_list = new ArrayList<Integer>();
	public ArrayList<Integer> getWilling_providing_list() {
		return willing_providing_list;
	}
	public void setWilling_providing_list(ArrayList<Integer> willing_providing_list) {
		this.willing_providing_list = willing_providing_list;
	}
	public ArrayList<Integer> getWilling_seeking_list() {
		return willing_seeking_list;
	}
	public void setWilling_seeking_list(ArrayList<Integer> willing_seeking_list) {
		this.willing_seeking_list = willing_seeking_list;
	}
}
