// Stand-in for the QuickBlox SDK (chat and sign-in cloud, not served): the chat connection.
package com.quickblox.module.chat;

public class QBChatService {

	private static final QBChatService instance = new QBChatService();

	public static QBChatService getInstance() {
		return instance;
	}

	public boolean logout() {
		return true;
	}
}
