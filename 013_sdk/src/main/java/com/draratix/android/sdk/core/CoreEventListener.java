package com.draratix.android.sdk.core;

/**
 * What a connector hands on to the core script for the view model it serves: the publisher's id,
 * script to run in the core's engine, and the native object the view model reaches its web view
 * through.
 */
public interface CoreEventListener {

    String getPublisherId();

    void evaluateJavascript(String value);

    void publishNativeObject(Object nativeObject);
}
