/*
 * Draws the loaded transition image as a sprite-sheet background on titleTransitionImage, from the
 * Image and the bitmap cached under its URL, then calls onImageLoaded.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;

final class RequiredInfoTransitionImageLoadedRunnable
implements Runnable {
    final Object opaqueData;
    final RequiredInfoTransitionImageListener parent;

    RequiredInfoTransitionImageLoadedRunnable(RequiredInfoTransitionImageListener parent, Object object) {
        this.parent = parent;
        this.opaqueData = object;
    }

    @Override
    public final void run() {
        Image image = (Image)this.opaqueData;
        // Without a titleTransitionImage view, drawing is skipped but completion is still reported
        // below.
        if (this.parent.activity.titleTransitionImage != null) {
            this.parent.activity.titleTransitionImage.setBackground(DraraTixViewUtilities.createSpriteSheetDrawable(image, -1, ImageCacheManager.getInstance().getBitmapFromCache(image.url)));
        }
        this.parent.activity.onImageLoaded();
    }
}
