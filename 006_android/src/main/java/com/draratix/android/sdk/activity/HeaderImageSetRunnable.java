/*
 * When run, sets the header view's background from the cached bitmap of the image it was given,
 * then tells the owning activity the load is finished.
 */
package com.draratix.android.sdk.activity;

import android.widget.ImageView;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;

final class HeaderImageSetRunnable implements Runnable {
    /**
     * Held as Object and cast to Image in run, so a value that is not an Image fails there with
     * ClassCastException.
     */
    final Object imageObject;
    final DraraTixRequiredInformationActivity.HeaderImageListener listener;

    HeaderImageSetRunnable(DraraTixRequiredInformationActivity.HeaderImageListener listener, Object obj) {
        this.listener = listener;
        this.imageObject = obj;
    }

    @Override
    public final void run() {
        Image image = (Image) this.imageObject;
        ImageView view = this.listener.activity.headerImageView;
        // Completion is reported whether or not the header view exists.
        if (view != null) {
            view.setBackground(DraraTixViewUtilities.createSpriteSheetDrawable(image, -1, ImageCacheManager.getInstance().getBitmapFromCache(image.url)));
        }
        this.listener.activity.onImageLoadComplete();
    }
}
