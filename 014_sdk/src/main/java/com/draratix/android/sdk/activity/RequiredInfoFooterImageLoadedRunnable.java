/*
 * On the UI thread, sets the footerImage view's background to a sprite-sheet drawable built from
 * the loaded Image and the bitmap cached under its URL.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;

final class RequiredInfoFooterImageLoadedRunnable
implements Runnable {
    final Image image;
    final RequiredInfoFooterImageListener parent;

    RequiredInfoFooterImageLoadedRunnable(RequiredInfoFooterImageListener parent, Image image) {
        this.parent = parent;
        this.image = image;
    }

    @Override
    public final void run() {
        DraraTixLog.v("run()");
        // When footerImage is null, drawing is skipped, yet onImageLoaded below is still called so
        // completion is reported.
        if (this.parent.activity.footerImage != null) {
            this.parent.activity.footerImage.setBackground(DraraTixViewUtilities.createSpriteSheetDrawable(this.image, -1, ImageCacheManager.getInstance().getBitmapFromCache(this.image.url)));
        }
        this.parent.activity.onImageLoaded();
    }
}
