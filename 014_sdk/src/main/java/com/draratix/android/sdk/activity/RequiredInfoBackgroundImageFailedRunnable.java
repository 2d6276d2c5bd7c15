/*
 * Runs on the UI thread when the form's background image fails to load. It paints the info
 * background a solid color made from the form's background alpha and color, then calls
 * onImageLoaded so a failure is reported like a success.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixViewUtilities;

final class RequiredInfoBackgroundImageFailedRunnable
implements Runnable {
    final RequiredInfoBackgroundImageListener parent;

    RequiredInfoBackgroundImageFailedRunnable(RequiredInfoBackgroundImageListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.activity.infoBackground.setBackgroundColor(DraraTixViewUtilities.getColor(this.parent.form.background_alpha, this.parent.form.background_color));
        this.parent.activity.onImageLoaded();
    }
}
