/*
 * When run, logs the URL of a header image that failed to load and then tells the owning activity
 * the load is finished, leaving the header view as it was.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixLog;

final class HeaderImageLoadFailedRunnable implements Runnable {
    final String url;
    final DraraTixRequiredInformationActivity.HeaderImageListener listener;

    HeaderImageLoadFailedRunnable(DraraTixRequiredInformationActivity.HeaderImageListener listener, String str) {
        this.listener = listener;
        this.url = str;
    }

    @Override
    public final void run() {
        DraraTixLog.v("Image [" + this.url + "] failed to load");
        this.listener.activity.onImageLoadComplete();
    }
}
