/*
 * On the UI thread, turns the loaded Image into a sprite-sheet drawable for the info background
 * view, then calls onImageLoaded to report the image as done.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;

final class RequiredInfoBackgroundImageLoadedRunnable
implements Runnable {
    final Image image;
    final RequiredInfoBackgroundImageListener parent;

    RequiredInfoBackgroundImageLoadedRunnable(RequiredInfoBackgroundImageListener parent, Image image) {
        this.parent = parent;
        this.image = image;
    }

    @Override
    public final void run() {
        DraraTixLog.v("run()");
        // The bitmap is looked up in the ImageCacheManager singleton by the Image's URL and passed
        // in with the Image.
        this.parent.activity.infoBackground.setBackground(DraraTixViewUtilities.createSpriteSheetDrawable(this.image, -1, ImageCacheManager.getInstance().getBitmapFromCache(this.image.url)));
        this.parent.activity.onImageLoaded();
    }
}
