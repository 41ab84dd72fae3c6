/*
 * Checks that the JavaScript bridge passes each channel callback, in call order, to every
 * registered listener, and that it updates the channel's engine lock and closed flag as it goes.
 * Each listener is a Recorder that logs events as strings, so one list comparison per listener
 * proves both delivery and order.
 */
package com.telridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelAPITest {

	/**
	 * Turns each callback into a short text entry, so one assertEquals can check a whole event
	 * sequence.
	 */
	static class Recorder implements ChannelAPI.ChannelAPIEventListener {
		final List<String> events = new ArrayList<String>();

		public void onChannelAPIOpen() {
			events.add("open");
		}

		public void onChannelAPIClosed() {
			events.add("closed");
		}

		public void onChannelAPIUpdateEvent(String data) {
			events.add("update " + data);
		}

		public void onChannelAPIError(String errCode, String errDescription) {
			events.add("error " + errCode + " " + errDescription);
		}
	}

	@Test
	public void relaysEveryCallbackToEveryListener() {
		ChannelAPI channel = new ChannelAPI();
		channel.mLogging = true;
		ChannelAPIJavaScriptInterface bridge = new ChannelAPIJavaScriptInterface(channel);
		Recorder first = new Recorder(), second = new Recorder();
		bridge.mListeners.add(first);
		bridge.mListeners.add(second);

		// The engine lock starts with no permit, so tryAcquire fails here and succeeds only after
		// pageLoaded has released one.
		assertFalse(channel.mJSEngineLock.tryAcquire());
		bridge.pageLoaded();
		assertTrue(channel.mJSEngineLock.tryAcquire());

		bridge.channelOpen();
		assertFalse(channel.mChannelClosed);
		bridge.channelMessageReceived("{\"n\":1}");
		bridge.channelError("401", "token expired");
		bridge.channelClosed();
		assertTrue(channel.mChannelClosed);

		for (Recorder listener : new Recorder[] { first, second }) {
			assertEquals(List.of("open", "update {\"n\":1}", "error 401 token expired", "closed"),
					listener.events);
		}
	}
}
