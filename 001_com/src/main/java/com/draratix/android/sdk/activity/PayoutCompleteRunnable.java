/*
 * Records on the UI thread that the page reported a payout by setting the activity's payout flag.
 */
package com.draratix.android.sdk.activity;

final class PayoutCompleteRunnable implements Runnable {
    final OfferViewerJsEventListener parent;

    PayoutCompleteRunnable(OfferViewerJsEventListener parent) {
        this.parent = parent;
    }

    public final void run() {
        this.parent.activity.payoutReceived = true;
    }
}
