package com.draratix.android.sdk.activity;

/**
 * This class will close the offer activity.
 */
final class ActivityCloseOfferRunnable implements Runnable {
    /**
     * Build a new ActivityCloseOfferRunnable that closes the given listener's activity.
     * @param listener the ActivityJsEventListener that will close its activity.
     */
    ActivityCloseOfferRunnable(final ActivityJsEventListener listener) {
        this.listener = listener;
    }

    public void run() {
        // Posted via runOnUiThread, so the activity is always closed on the main thread.
        listener.controller.closeActivity();
    }

    /**
     * The ActivityJsEventListener that will close its activity.
     */
    final ActivityJsEventListener listener;
}
