// Stand-in for the QuickBlox SDK (chat and sign-in cloud, not served): a one-to-one chat. No chat
// server is reached, so a message sent here goes nowhere and is never answered.
package com.quickblox.module.chat.xmpp;

import org.jivesoftware.smack.XMPPException;

public class QBPrivateChat {

	public void sendMessage(int userId, String message) throws XMPPException {
	}
}
