package com.draratix.android.sdk.activity;

/**
 * This class completes payout on the VastPlayerViewController.
 */
final class ActivityPayoutCompleteRunnable implements Runnable {
    /**
     * Build a new ActivityPayoutCompleteRunnable.
     * @param listener the listener to resume payout for.
     */
    ActivityPayoutCompleteRunnable(final ActivityJsEventListener listener) {
        this.listener = listener;
    }

    public void run() {
        // This runs on the UI thread because it is posted from the background JavaScript callback
        // in ActivityJsEventListener.
        VastPlayerViewController.notifyPayoutComplete(listener.controller);
    }

    /**
     * The listener to resume payout for.
     */
    final ActivityJsEventListener listener;
}
