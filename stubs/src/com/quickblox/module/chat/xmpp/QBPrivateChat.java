// Stand-in for the QuickBlox SDK (chat and sign-in cloud, not served): a one-to-one chat. No chat
// server is reached: within this process, a message sent to a chat user id is handed to the listener
// registered for that id; a message to an id with no listener goes nowhere and is never answered.
package com.quickblox.module.chat.xmpp;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;

public class QBPrivateChat {

	public interface ChatMessageListener {
		void processMessage(String body);
	}

	private static final Map<Integer, ChatMessageListener> listeners = new HashMap<Integer, ChatMessageListener>();

	/** The listener that receives what is sent to userId, in place of any earlier one. */
	public void addChatMessageListener(int userId, ChatMessageListener listener) {
		synchronized (listeners) {
			listeners.put(userId, listener);
		}
	}

	/**
	 * The listener runs on the caller's thread before this returns, and nothing here throws the
	 * declared XMPPException, unlike a real chat, which delivers over the network.
	 */
	public void sendMessage(int userId, String message) throws XMPPException {
		ChatMessageListener listener;
		synchronized (listeners) {
			listener = listeners.get(userId);
		}
		if (listener != null)
			listener.processMessage(message);
	}
}
