package com.draratix.android.sdk.activity;

import android.widget.ImageView;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.ImageCacheManager;

final class DraraTixRequiredInformationActivity$8$1
        implements Runnable
{

    DraraTixRequiredInformationActivity$8$1(DraraTixRequiredInformationActivity$8 anonymousclass8, Object obj)
    {
        this$1 = anonymousclass8;
        val$data = obj;
    }

    /**
     * Runs once the transition image is ready. The fetched data is cast back to an Image before
     * use.
     */
    public final void run()
    {
        Image image1 = (Image)val$data;
        ImageView transitionImage = this$1.activity.transitionImage;
        if (transitionImage != null)
        {
            // Sets the cached image as the background rather than the content, so this view wraps
            // to the drawable's own height.
            transitionImage.setBackground(DraraTixViewUtilities.createSpriteSheetDrawable(image1, -1, ImageCacheManager.getInstance().getBitmapFromCache(image1.getUrl())));
        }
        // Counted whether or not the view exists, keeping the five-slot countdown correct.
        this$1.activity.onImageLoaded();
    }

    final Object val$data;
    final DraraTixRequiredInformationActivity$8 this$1;
}
