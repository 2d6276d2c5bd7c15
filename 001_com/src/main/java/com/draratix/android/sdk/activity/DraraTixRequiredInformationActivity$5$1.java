package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;

final class DraraTixRequiredInformationActivity$5$1
        implements Runnable
{

    DraraTixRequiredInformationActivity$5$1(DraraTixRequiredInformationActivity$5 anonymousclass5, Image image)
    {
        this$1 = anonymousclass5;
        val$image1 = image;
    }

    /**
     * Runs once the title background image is ready. It paints the cached bitmap behind the title
     * and then counts the slot as loaded.
     */
    public final void run()
    {
        DraraTixLog.v("run()");
        // The bitmap is looked up in the cache by URL, so the fetch must have stored it before
        // this runs.
        this$1.activity.titleContainer.setBackground(DraraTixViewUtilities.createSpriteSheetDrawable(val$image1, -1, ImageCacheManager.getInstance().getBitmapFromCache(val$image1.getUrl())));
        this$1.activity.onImageLoaded();
    }

    final Image val$image1;
    final DraraTixRequiredInformationActivity$5 this$1;
}
