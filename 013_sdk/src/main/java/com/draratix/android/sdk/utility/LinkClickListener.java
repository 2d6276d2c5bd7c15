package com.draratix.android.sdk.utility;

/**
 * The link click listener
 *
 */
public interface LinkClickListener {
    /**
     * Receives the URL of the clicked link.
     */
    void onLinkedClicked(String url);
}
