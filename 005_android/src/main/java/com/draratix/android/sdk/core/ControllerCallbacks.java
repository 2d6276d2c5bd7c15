package com.draratix.android.sdk.core;

/**
 * What a native controller of an ad's view model answers to: the view model's name, the scope it
 * is bound to, and its release.
 */
public interface ControllerCallbacks {

    /**
     * The name of the view model this controller speaks for.
     */
    String getUrl();

    /**
     * Binds the view model to the given coroutine scope (a CoroutineScope).
     */
    void attachScope(Object coroutineScope);

    /**
     * Releases the view model.
     */
    void destroy();
}
