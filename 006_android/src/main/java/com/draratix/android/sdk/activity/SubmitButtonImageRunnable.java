/*
 * When run, restyles the submit button with a state-list drawable made from the loaded image,
 * makes it as wide as its parent and as tall as its content, pads it by 10dp on every side, and
 * tells the activity the load is finished.
 */
package com.draratix.android.sdk.activity;

import android.widget.LinearLayout;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;

final class SubmitButtonImageRunnable implements Runnable {
    final Object imageObject;
    final DraraTixRequiredInformationActivity.SubmitButtonImageListener listener;

    SubmitButtonImageRunnable(DraraTixRequiredInformationActivity.SubmitButtonImageListener listener, Object obj) {
        this.listener = listener;
        this.imageObject = obj;
    }

    @Override
    public final void run() {
        Image image = (Image) this.imageObject;
        // The submit button is used without a null check, so it must exist when this runs.
        this.listener.activity.submitButton.setBackground(DraraTixViewUtilities.createColorOverlayStatelistDrawableForSize(image));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        this.listener.activity.submitButton.setLayoutParams(layoutParams);
        // Converts 10dp to pixels by adding 0.5 and truncating: at density 1.5, 15.0 becomes 15;
        // at 2.625, 26.75 becomes 26.
        this.listener.activity.submitButton.setPadding((int) ((this.listener.activity.density * 10.0f) + 0.5f), (int) ((this.listener.activity.density * 10.0f) + 0.5f), (int) ((this.listener.activity.density * 10.0f) + 0.5f), (int) ((this.listener.activity.density * 10.0f) + 0.5f));
        this.listener.activity.onImageLoadComplete();
    }
}
