/*
 * Exposes a fixed set of methods to JavaScript in a WebView and forwards each call, with its
 * arguments unchanged, to the OnMraidEventListener set through setOnMraidEventListener. The
 * listener must be set before the page calls any method; until then every call throws a
 * NullPointerException. Calls arrive on the WebView's JavaScript bridge thread, not the main
 * thread.
 */
package com.draratix.android.sdk.utility;

import android.webkit.JavascriptInterface;

/**
 * Added to WebView at creation to allow calls from Javascript to Java Android WebView wrapper
 */
public class MraidJSInterface {

    /**
     * Stays null until setOnMraidEventListener is called; replacing it redirects all later
     * JavaScript calls.
     */
    private OnMraidEventListener listener;

    @JavascriptInterface
    public void close() {
        listener.onClose();
    }

    @JavascriptInterface
    public void open(String url) {
        listener.onOpen(url);
    }

    @JavascriptInterface
    public void setOrientationProperties(boolean allowOrientationChange, String forceOrientation) {
        listener.onSetOrientationProperties(allowOrientationChange, forceOrientation);
    }

    @JavascriptInterface
    public void playVideo(String url) {
        listener.playVideo(url);
    }

    @JavascriptInterface
    public void useCustomClose(boolean useCustomClose) {
        listener.onUseCustomClose(useCustomClose);
    }

    @JavascriptInterface
    public void createCalendarEvent(String eventJSON) {
        listener.onCreateCalendarEvent(eventJSON);
    }

    @JavascriptInterface
    public void storePicture(String url) {
        listener.storePicture(url);
    }

    public void setOnMraidEventListener(final OnMraidEventListener listener) {
        this.listener = listener;
    }
}
