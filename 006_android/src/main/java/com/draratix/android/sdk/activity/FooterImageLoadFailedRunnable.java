/*
 * When run, handles a footer image that failed to load by telling the owning activity the load is
 * finished, leaving the footer view unchanged.
 */
package com.draratix.android.sdk.activity;

final class FooterImageLoadFailedRunnable implements Runnable {
    final DraraTixRequiredInformationActivity.FooterImageListener listener;

    FooterImageLoadFailedRunnable(DraraTixRequiredInformationActivity.FooterImageListener listener) {
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.listener.activity.onImageLoadComplete();
    }
}
