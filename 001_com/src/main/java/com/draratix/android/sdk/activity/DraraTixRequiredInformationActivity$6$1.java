package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;

final class DraraTixRequiredInformationActivity$6$1
        implements Runnable
{

    DraraTixRequiredInformationActivity$6$1(DraraTixRequiredInformationActivity$6 anonymousclass6, Image image)
    {
        this$1 = anonymousclass6;
        val$image1 = image;
    }

    /**
     * Runs once the footer image is ready. It applies the image and then counts the slot as
     * loaded.
     */
    public final void run()
    {
        DraraTixLog.v("run()");
        // The footer view is created in populateRequirements, which runs before any image fetch
        // starts. The null check only guards against timing.
        if (this$1.activity.footerImage != null)
        {
            this$1.activity.footerImage.setBackground(DraraTixViewUtilities.createSpriteSheetDrawable(val$image1, -1, ImageCacheManager.getInstance().getBitmapFromCache(val$image1.getUrl())));
        }
        // Counted even when the footer view is missing, so the loading spinner can still finish.
        this$1.activity.onImageLoaded();
    }

    final Image val$image1;
    final DraraTixRequiredInformationActivity$6 this$1;
}
