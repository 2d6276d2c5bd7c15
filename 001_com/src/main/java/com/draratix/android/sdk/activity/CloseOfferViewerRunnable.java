/*
 * Runs on the UI thread after the page asks to close the viewer, and routes the close through the
 * activity's back-press handling.
 */
package com.draratix.android.sdk.activity;

final class CloseOfferViewerRunnable implements Runnable {
    final OfferViewerJsEventListener parent;

    CloseOfferViewerRunnable(OfferViewerJsEventListener parent) {
        this.parent = parent;
    }

    public final void run() {
        this.parent.activity.onBackPressed();
    }
}
