/*
 * On the UI thread, sets the bitmap cached under the image URL onto footerImageView. It works from
 * the URL rather than an Image and does not call onImageLoaded.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.ImageCacheManager;

final class RequiredInfoFooterLinkImageLoadedRunnable
implements Runnable {
    final String imageUrl;
    final RequiredInfoFooterLinkImageListener parent;

    RequiredInfoFooterLinkImageLoadedRunnable(RequiredInfoFooterLinkImageListener parent, String string) {
        this.parent = parent;
        this.imageUrl = string;
    }

    @Override
    public final void run() {
        DraraTixLog.v("run()");
        // When footerImageView is null, nothing is set.
        if (this.parent.activity.footerImageView != null) {
            this.parent.activity.footerImageView.setImageBitmap(ImageCacheManager.getInstance().getBitmapFromCache(this.imageUrl));
        }
    }
}
