package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;

/**
 * Runs after the title background is fetched; it sets the title container background and counts
 * one loaded slot.
 */
final class DraraTixRequiredInformationActivityClosure5x1 implements Runnable {

    final DraraTixRequiredInformationActivityClosure5 parent;
    final Image image;

    DraraTixRequiredInformationActivityClosure5x1(DraraTixRequiredInformationActivityClosure5 owner, Image spritesheetImage) {

        parent = owner;
        image = spritesheetImage;
    }

    @Override
    public final void run() {
        DraraTixLog.v("run()");
        parent.activity.titleContainer.setBackground(DraraTixViewUtilities.
                createSpriteSheetDrawable(image, -1));
        parent.activity.onImageLoaded();
    }
}
