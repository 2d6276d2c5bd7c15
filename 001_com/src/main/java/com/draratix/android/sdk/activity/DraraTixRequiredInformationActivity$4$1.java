package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;

final class DraraTixRequiredInformationActivity$4$1
        implements Runnable
{

    DraraTixRequiredInformationActivity$4$1(DraraTixRequiredInformationActivity$4 anonymousclass4, Image image)
    {
        this$1 = anonymousclass4;
        val$image1 = image;
    }

    /**
     * Runs on the main thread after the background image has been fetched. It shows the cached
     * bitmap and then counts this slot as loaded.
     */
    public final void run()
    {
        DraraTixLog.v("run()");
        // The bitmap is read from the image cache by URL rather than passed in, so it relies on
        // the fetch having cached it first.
        this$1.activity.backgroundLayout.setBackground(DraraTixViewUtilities.createSpriteSheetDrawable(val$image1, -1, ImageCacheManager.getInstance().getBitmapFromCache(val$image1.getUrl())));
        this$1.activity.onImageLoaded();
    }

    final Image val$image1;
    final DraraTixRequiredInformationActivity$4 this$1;
}
