// Stand-in for the QuickBlox SDK (chat and sign-in cloud, not served): a chat user.
package com.quickblox.module.users.model;

public class QBUser {

	private final String login;
	private final String password;
	private Integer id;

	public QBUser(String login, String password) {
		this.login = login;
		this.password = password;
	}

	public String getLogin() {
		return login;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}
