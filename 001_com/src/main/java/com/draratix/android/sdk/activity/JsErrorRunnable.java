/*
 * Posted to the UI thread when the page reports an error, and hands it to the activity's error
 * handling.
 */
package com.draratix.android.sdk.activity;

final class JsErrorRunnable implements Runnable {
    final OfferViewerJsEventListener parent;

    JsErrorRunnable(OfferViewerJsEventListener parent) {
        this.parent = parent;
    }

    public final void run() {
        this.parent.activity.handleError();
    }
}
