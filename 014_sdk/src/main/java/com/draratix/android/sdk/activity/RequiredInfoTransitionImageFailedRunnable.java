/*
 * When the title transition image fails, it logs the image URL at verbose level and still calls
 * onImageLoaded, so the failure is reported to the activity.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixLog;

final class RequiredInfoTransitionImageFailedRunnable
implements Runnable {
    final String imageUrl;
    final RequiredInfoTransitionImageListener parent;

    RequiredInfoTransitionImageFailedRunnable(RequiredInfoTransitionImageListener parent, String string) {
        this.parent = parent;
        this.imageUrl = string;
    }

    @Override
    public final void run() {
        DraraTixLog.v(new StringBuilder("Image [").append(this.imageUrl).append("] failed to load").toString());
        this.parent.activity.onImageLoaded();
    }
}
