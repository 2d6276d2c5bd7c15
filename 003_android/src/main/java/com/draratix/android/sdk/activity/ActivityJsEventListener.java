package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.OnJSEventListener;
import com.draratix.android.sdk.utility.Utils;

/**
 * This class encapsulates the actions made when javascript event is received. These
 * actions will alter the state of the controlling VastPlayerViewController.
 */
final class ActivityJsEventListener extends OnJSEventListener {
    /**
     * Build a new ActivityJsEventListener for the controller.
     * @param controller the controller for this listener.
     */
    ActivityJsEventListener(final VastPlayerViewController controller) {
        this.controller = controller;
    }

    /**
     * This method is invoked when the javascript is ready. On this activity it does
     * nothing.
     */
    @Override
    public void pageReady() { }

    /**
     * This method is invoked when the javascript page has finished paying out.
     * Notifies the controller on the main thread.
     */
    @Override
    public void payoutComplete() {
        // JavaScript callbacks arrive on a background thread, so all controller changes below are
        // posted to the UI thread.
        Utils.assertRunningOnBackgroundThread();
        DraraTixLog.d("Payout completed notification.");
        // The runnable holds this listener and reads the controller only when it runs.
        this.controller.activity.runOnUiThread(new ActivityPayoutCompleteRunnable(this));
    }

    /**
     * This method is invoked when the javascript page needs to close the viewer.
     * Closes activity on the main thread.
     */
    @Override
    public void closeOfferViewer() {
        Utils.assertRunningOnBackgroundThread();
        DraraTixLog.d("closeOfferViewer()");
        // Closing is posted rather than done inline, because the activity must not be closed from
        // the JavaScript thread.
        this.controller.activity.runOnUiThread(new ActivityCloseOfferRunnable(this));
    }

    /**
     * Invoked by the JS when the page has a recovery URL.
     * Sets recovery URL on the controller on the main thread.
     *
     * @param url the URL where the user can go to get their reward.
     */
    @Override
    public void setRecoveryUrl(final String url) {
        Utils.assertRunningOnBackgroundThread();
        // The url is captured in the runnable now and applied later on the UI thread.
        this.controller.activity.runOnUiThread(new ActivitySetRecoveryUrlRunnable(this, url));
    }

    /**
     * Invoked by the JS when the page receives a boomerang request. Does nothing here.
     * @param bounceUrl The URL of the boomerang.
     */
    @Override
    public void throwBoomerang(final String bounceUrl) {
    }

    /**
     * Invoked by the JS when a wrapped client determines if an offer element is present.
     */
    @Override
    public void onProsceniumElementExist(final boolean elementExists) { }

    /**
     * Used to determine if the native video player is ready.
     *
     * @return always false.
     */
    @Override
    public boolean nativePlayerReady() {
        // This player reports false to the page for native player readiness.
        return false;
    }

    /**
     * The controller for this listener.
     */
    final VastPlayerViewController controller;
}
