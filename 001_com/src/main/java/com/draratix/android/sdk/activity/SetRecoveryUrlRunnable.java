/*
 * Hands the recovery URL received from the page to access$3000 on the activity, on the UI thread
 * to which this task was posted.
 */
package com.draratix.android.sdk.activity;

final class SetRecoveryUrlRunnable implements Runnable {
    final String url;
    final OfferViewerJsEventListener parent;

    SetRecoveryUrlRunnable(OfferViewerJsEventListener parent, String str) {
        this.parent = parent;
        this.url = str;
    }

    public final void run() {
        OfferViewerActivity.access$3000(this.parent.activity, this.url);
    }
}
