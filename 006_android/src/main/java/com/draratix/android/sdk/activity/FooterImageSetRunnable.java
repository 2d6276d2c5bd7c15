/*
 * When run, sets the footer view's background to a drawable built from the image's cached bitmap,
 * then tells the owning activity the load is finished.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;

final class FooterImageSetRunnable implements Runnable {
    final Image image;
    final DraraTixRequiredInformationActivity.FooterImageListener listener;

    FooterImageSetRunnable(DraraTixRequiredInformationActivity.FooterImageListener listener, Image image) {
        this.listener = listener;
        this.image = image;
    }

    @Override
    public final void run() {
        DraraTixLog.v("run()");
        // The footer view may be absent, and completion is still reported below, so the activity
        // hears back either way.
        if (this.listener.activity.footerImageView != null) {
            // The bitmap is looked up by the image's URL, so this relies on it having been cached
            // under that URL before this runs.
            this.listener.activity.footerImageView.setBackground(DraraTixViewUtilities.createSpriteSheetDrawable(this.image, -1, ImageCacheManager.getInstance().getBitmapFromCache(this.image.url)));
        }
        this.listener.activity.onImageLoadComplete();
    }
}
