/*
 * When run, logs the URL of a submit button image that failed to load and tells the owning
 * activity the load is finished, so the button keeps its current background.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixLog;

final class SubmitButtonLoadFailedRunnable implements Runnable {
    final String url;
    final DraraTixRequiredInformationActivity.SubmitButtonImageListener listener;

    SubmitButtonLoadFailedRunnable(DraraTixRequiredInformationActivity.SubmitButtonImageListener listener, String str) {
        this.listener = listener;
        this.url = str;
    }

    @Override
    public final void run() {
        DraraTixLog.v("Image [" + this.url + "] failed to load");
        this.listener.activity.onImageLoadComplete();
    }
}
