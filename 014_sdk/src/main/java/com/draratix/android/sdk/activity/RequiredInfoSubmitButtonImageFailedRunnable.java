/*
 * When the submit button image fails, it logs the URL at verbose level and calls onImageLoaded.
 * The button's background is left untouched and the outcome is still reported.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixLog;

final class RequiredInfoSubmitButtonImageFailedRunnable
implements Runnable {
    final String imageUrl;
    final RequiredInfoSubmitButtonImageListener parent;

    RequiredInfoSubmitButtonImageFailedRunnable(RequiredInfoSubmitButtonImageListener parent, String string) {
        this.parent = parent;
        this.imageUrl = string;
    }

    @Override
    public final void run() {
        DraraTixLog.v(new StringBuilder("Image [").append(this.imageUrl).append("] failed to load").toString());
        this.parent.activity.onImageLoaded();
    }
}
