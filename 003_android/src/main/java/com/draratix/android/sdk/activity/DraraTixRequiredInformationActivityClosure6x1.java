package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;

/**
 * Sets the footer background when the view exists; onImageLoaded is called either way, so the
 * count still reaches zero.
 */
final class DraraTixRequiredInformationActivityClosure6x1 implements Runnable {

    final DraraTixRequiredInformationActivityClosure6 parent;
    final Image image;

    DraraTixRequiredInformationActivityClosure6x1(DraraTixRequiredInformationActivityClosure6 owner, Image spritesheetImage) {

        parent = owner;
        image = spritesheetImage;
    }

    @Override
    public final void run() {

        DraraTixLog.v("run()");
        if (parent.activity.footerImage != null) {
            parent.activity.footerImage.setBackground(DraraTixViewUtilities.
                    createSpriteSheetDrawable(image, -1));
        }
        parent.activity.onImageLoaded();
    }
}
