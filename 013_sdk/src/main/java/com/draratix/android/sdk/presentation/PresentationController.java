package com.draratix.android.sdk.presentation;

import com.draratix.android.sdk.webview.NativeObject;

import java.util.Map;

import kotlinx.coroutines.CoroutineScope;

/**
 * Base interface for components that coordinate the current presentation.
 */
public interface PresentationController extends PresentationSettings {

    /**
     * The scope is attached before any events are sent.
     */
    void attachScope(CoroutineScope scope);

    void publishNativeObject(NativeObject nativeObject);

    /**
     * The return value may be the coroutine-suspended marker.
     */
    Object publishEvent(String eventName, Map parameters);

    /**
     * Runs the script in the core's engine.
     */
    void evaluateJavascript(String script);

    void destroy();
}
