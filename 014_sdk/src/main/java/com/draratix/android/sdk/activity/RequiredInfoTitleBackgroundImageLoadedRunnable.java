/*
 * On the UI thread, sets the title background view to a sprite-sheet drawable built from the
 * loaded Image, then calls onImageLoaded to report it done.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;

final class RequiredInfoTitleBackgroundImageLoadedRunnable
implements Runnable {
    final Image image;
    final RequiredInfoTitleBackgroundImageListener parent;

    RequiredInfoTitleBackgroundImageLoadedRunnable(RequiredInfoTitleBackgroundImageListener parent, Image image) {
        this.parent = parent;
        this.image = image;
    }

    @Override
    public final void run() {
        DraraTixLog.v("run()");
        // The bitmap is looked up in the ImageCacheManager singleton by the Image's URL and passed
        // in with the Image.
        this.parent.activity.titleBackground.setBackground(DraraTixViewUtilities.createSpriteSheetDrawable(this.image, -1, ImageCacheManager.getInstance().getBitmapFromCache(this.image.url)));
        this.parent.activity.onImageLoaded();
    }
}
