/*
 * Its methods carry @JavascriptInterface, so page JavaScript in a WebView that holds this object
 * can call them. Each call passes its arguments unchanged to the OnMraidEventListener given to
 * setOnMraidEventListener, and calls are dropped while no listener is set. WebView runs these
 * methods on its own background thread, not the main thread.
 */
package com.draratix.android.sdk.utility;

import android.webkit.JavascriptInterface;

public class MraidJSInterface {
    public static final String MRAID_JS_INTERFACE = "mraidJSInterface";

    private OnMraidEventListener listener;

    @JavascriptInterface public void close() {
        if (listener != null) {
            listener.onClose();
        }
    }

    @JavascriptInterface public void open(String url) {
        if (listener != null) {
            listener.onOpen(url);
        }
    }

    @JavascriptInterface public void setOrientationProperties(boolean allowOrientationChange,
                                                              String forceOrientation) {
        if (listener != null) {
            listener.onSetOrientationProperties(allowOrientationChange, forceOrientation);
        }
    }

    @JavascriptInterface public void playVideo(String url) {
        if (listener != null) {
            listener.playVideo(url);
        }
    }

    @JavascriptInterface public void useCustomClose(boolean hideButton) {
        if (listener != null) {
            listener.onUseCustomClose(hideButton);
        }
    }

    @JavascriptInterface public void createCalendarEvent(String eventAsJSON) {
        if (listener != null) {
            listener.onCreateCalendarEvent(eventAsJSON);
        }
    }

    @JavascriptInterface public void storePicture(String url) {
        if (listener != null) {
            listener.storePicture(url);
        }
    }

    /**
     * Passing null stops forwarding.
     */
    public void setOnMraidEventListener(OnMraidEventListener listener) {
        this.listener = listener;
    }

}
