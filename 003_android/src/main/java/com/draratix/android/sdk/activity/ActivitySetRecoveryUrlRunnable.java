package com.draratix.android.sdk.activity;

/**
 * This class will attempt to set a recovery URL on the VastPlayerViewController.
 */
final class ActivitySetRecoveryUrlRunnable implements Runnable {
    /**
     * Build the ActivitySetRecoveryUrlRunnable.
     * @param listener the listener to set url for.
     * @param url the url to set.
     */
    ActivitySetRecoveryUrlRunnable(final ActivityJsEventListener listener, final String url) {
        this.listener = listener;
        this.url = url;
    }

    public void run() {
        // Runs on the UI thread; the url is passed exactly as the JavaScript page supplied it,
        // including null.
        VastPlayerViewController.applyRecoveryUrl(listener.controller, url);
    }

    /**
     * The listener to set the url for.
     */
    final ActivityJsEventListener listener;

    /**
     * The recovery url.
     */
    final String url;
}
