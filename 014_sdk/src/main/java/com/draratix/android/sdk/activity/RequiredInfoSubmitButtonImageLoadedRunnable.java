/*
 * Restyles the submit button once its image arrives: a color-overlay state-list drawable from the
 * Image becomes the background, the button fills its parent's width with wrapped height, and it
 * gets 10 dp padding per side. It then calls onImageLoaded.
 */
package com.draratix.android.sdk.activity;

import android.widget.LinearLayout;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;

final class RequiredInfoSubmitButtonImageLoadedRunnable
implements Runnable {
    final Object opaqueData;
    final RequiredInfoSubmitButtonImageListener parent;

    RequiredInfoSubmitButtonImageLoadedRunnable(RequiredInfoSubmitButtonImageListener parent, Object object) {
        this.parent = parent;
        this.opaqueData = object;
    }

    @Override
    public final void run() {
        // Throws ClassCastException if the cache was given something other than an Image.
        Image image = (Image)this.opaqueData;
        this.parent.activity.submitButton.setBackground(DraraTixViewUtilities.createColorOverlayStatelistDrawableForSize(image));
        // -1 and -2 are LayoutParams.MATCH_PARENT and WRAP_CONTENT.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        this.parent.activity.submitButton.setLayoutParams(layoutParams);
        // Converts 10 dp to pixels rounded to nearest. At density 1.75, 17.5 + 0.5 = 18.0 gives 18
        // px; at 1.5, 15.5 truncates to 15 px.
        this.parent.activity.submitButton.setPadding((int)(10.0f * this.parent.activity.density + 0.5f), (int)(10.0f * this.parent.activity.density + 0.5f), (int)(10.0f * this.parent.activity.density + 0.5f), (int)(10.0f * this.parent.activity.density + 0.5f));
        this.parent.activity.onImageLoaded();
    }
}
