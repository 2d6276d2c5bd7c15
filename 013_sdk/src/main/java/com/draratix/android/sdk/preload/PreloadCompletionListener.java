package com.draratix.android.sdk.preload;

/**
 * Signals that a preload is complete.
 */
public interface PreloadCompletionListener {

    /**
     * Receives the preloaded HTML.
     */
    void onPreloadComplete(String html);
}
