/*
 * Receives callbacks from JavaScript running in a WebView and relays them to the wrapped
 * ChannelAPI and to every listener in mListeners. pageLoaded releases capi.mJSEngineLock, so code
 * blocked on that lock resumes only after the page reports it has loaded. channelOpen and
 * channelClosed set capi.mChannelClosed before notifying listeners, so listeners already see the
 * new state. Listeners run in list order on the WebView's JavaScript bridge thread, not the UI
 * thread. Only channelMessageReceived is synchronized, so message deliveries never overlap.
 */
package com.telridex;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.telridex.ChannelAPI.ChannelAPIEventListener;

import java.util.ArrayList;
import java.util.List;

public class ChannelAPIJavaScriptInterface {
    ChannelAPI capi;
	public ChannelAPIJavaScriptInterface(ChannelAPI c) {
        capi=c;
    }
	
	// Listeners
	public List<ChannelAPIEventListener> mListeners = new ArrayList<ChannelAPI.ChannelAPIEventListener>();
	@JavascriptInterface
	public void pageStarted(){
		Log.e("HHH", "page started");
	}
	@JavascriptInterface
    public void pageLoaded() {
	
        capi.mJSEngineLock.release();
    }

	@JavascriptInterface
    public void channelOpen() {
        if (capi.mLogging) Log.i("ChannelAPI", "Channel open");
        capi.mChannelClosed = false;
        // Broadcasting events
        for (ChannelAPIEventListener listener : mListeners) {
        	listener.onChannelAPIOpen();
        }
    }

	@JavascriptInterface
    public void channelClosed() {
        if (capi.mLogging) Log.i("ChannelAPI", "Channel closed");
        capi.mChannelClosed = true;
        // Broadcasting events
        for (ChannelAPIEventListener listener : mListeners) {
        	listener.onChannelAPIClosed();
        } 
    }
	@JavascriptInterface
    synchronized public void channelMessageReceived(String data) {
        if (capi.mLogging) Log.i("ChannelAPI", "Update received on channel");        
        // Broadcasting events
        for (ChannelAPIEventListener listener : mListeners) {
        	listener.onChannelAPIUpdateEvent(data);
        } 
    }
	@JavascriptInterface
    public void channelError(String errCode, String errDescription) {
        if (capi.mLogging) Log.e("ChannelAPI", "Channel Error Code: " + errCode + ", Channel Error Description: " + errDescription);
        // Broadcasting events
        for (ChannelAPIEventListener listener : mListeners) {
        	listener.onChannelAPIError(errCode, errDescription);
        } 
        
    }
}
