/*
 * Holds one channel's shared state and the listener callbacks a channel reports through; the class
 * has no methods, so the code that owns it sets and reads the fields.
 */
package com.telridex;

import java.util.concurrent.Semaphore;

/**
 * State of one channel that ChannelAPIJavaScriptInterface relays to: the page's JavaScript engine
 * holds mJSEngineLock until the page has loaded, and mChannelClosed follows the channel's open and
 * closed callbacks.
 */
public class ChannelAPI {

	/**
	 * Starts with zero permits, so an acquire blocks until some release adds one.
	 */
	public Semaphore mJSEngineLock = new Semaphore(0);
	public boolean mLogging = false;
	public boolean mChannelClosed = true;

	public interface ChannelAPIEventListener {
		void onChannelAPIOpen();

		void onChannelAPIClosed();

		void onChannelAPIUpdateEvent(String data);

		void onChannelAPIError(String errCode, String errDescription);
	}
}
