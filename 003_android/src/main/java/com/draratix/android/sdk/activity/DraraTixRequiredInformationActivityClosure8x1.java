package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;

/**
 * Places the fetched transition image under the title and counts one loaded slot even if the view
 * is missing.
 */
final class DraraTixRequiredInformationActivityClosure8x1 implements Runnable {

    final DraraTixRequiredInformationActivityClosure8 parent;
    final Object image;

    DraraTixRequiredInformationActivityClosure8x1(DraraTixRequiredInformationActivityClosure8 owner, Object result) {
        parent = owner;
        image = result;
    }

    @Override
    public final void run() {

        // The cast requires the fetch callback to deliver an Image result.
        final Image transitionImage = (Image)image;

        // show the transition image below the title
        if(parent.activity.transitionImage != null){
            parent.activity.transitionImage.setBackground(DraraTixViewUtilities.
                    createSpriteSheetDrawable(transitionImage, -1));
        }
        parent.activity.onImageLoaded();
    }
}
