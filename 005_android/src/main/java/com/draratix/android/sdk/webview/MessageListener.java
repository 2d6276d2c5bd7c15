/*
 * A single callback that receives a message as a source string and an event string.
 */
package com.draratix.android.sdk.webview;

public interface MessageListener {
    void onMessage(String source, String event);
}
