package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;

/**
 * Runs after the background image is fetched; the image replaces the background color and counts
 * as one of the five loaded slots.
 */
final class DraraTixRequiredInformationActivityClosure4x1 implements Runnable {

    final Image image;
    final DraraTixRequiredInformationActivityClosure4 parent;

    DraraTixRequiredInformationActivityClosure4x1(DraraTixRequiredInformationActivityClosure4 owner, Image spritesheetImage) {
        parent = owner;
        image = spritesheetImage;
    }

    @Override
    public final void run() {
        DraraTixLog.v("run()");
        parent.activity.backgroundLayout.setBackground(DraraTixViewUtilities
                .createSpriteSheetDrawable(image, -1));
        parent.activity.onImageLoaded();
    }
}
