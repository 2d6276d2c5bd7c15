/*
 * Sets the activity's completion flag from the UI thread after the page signals that the offer
 * finished.
 */
package com.draratix.android.sdk.activity;

final class OfferCompleteRunnable implements Runnable {
    final OfferViewerJsEventListener parent;

    OfferCompleteRunnable(OfferViewerJsEventListener parent) {
        this.parent = parent;
    }

    public final void run() {
        this.parent.activity.offerCompleted = true;
    }
}
