/*
 * Receives the footer image's load result from ImageCacheManager and posts the matching runnable
 * to the UI thread. Success sends the Image to the loaded runnable, failure sends only this
 * listener, and both runnables end by calling onImageLoaded.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.ImageCacheManager;

final class RequiredInfoFooterImageListener
implements ImageCacheManager.OnImageLoadedListener {
    final DraraTixRequiredInformationActivity activity;

    RequiredInfoFooterImageListener(DraraTixRequiredInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageLoaded(String imageUrl, Object opaqueData) {
        Image image = (Image)opaqueData;
        DraraTixLog.v("onImageLoaded()");
        this.activity.runOnUiThread(new RequiredInfoFooterImageLoadedRunnable(this, image));
    }

    @Override
    public final void onLoadFailure(String imageUrl, Object opaqueData) {
        this.activity.runOnUiThread(new RequiredInfoFooterImageFailedRunnable(this));
    }
}
