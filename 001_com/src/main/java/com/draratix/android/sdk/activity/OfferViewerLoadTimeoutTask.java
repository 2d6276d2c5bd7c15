/*
 * Treats the page load as failed when the progress bar exists and is below 100 at the moment this
 * runs; with no progress bar, no check is made.
 */
package com.draratix.android.sdk.activity;

final class OfferViewerLoadTimeoutTask implements Runnable {
    final OfferViewerActivity activity;

    OfferViewerLoadTimeoutTask(OfferViewerActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        if (this.activity.progressBar != null && this.activity.progressBar.getProgress() != 100) {
            this.activity.handleError();
        }
    }
}
