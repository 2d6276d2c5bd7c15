package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.ImageCacheManager;

/**
 * Listener for the footer image; both outcomes hop to the UI thread because the callbacks may
 * arrive off it and views may only be touched there.
 */
final class DraraTixRequiredInformationActivityClosure6 implements ImageCacheManager.OnImageLoadedListener {
    final DraraTixRequiredInformationActivity activity;

    DraraTixRequiredInformationActivityClosure6(DraraTixRequiredInformationActivity activity) {
        this.activity = activity;
    }

    @Override // com.draratix.android.sdk.utility.ImageCacheManager.OnImageLoadedListener
    public final void onImageLoaded(String url, Object obj) {
        Image image = (Image) obj;
        DraraTixLog.v("onImageLoaded()");
        // The loaded object is cast to Image before posting, so a non-Image result fails here
        // rather than on the UI thread.
        activity.runOnUiThread(new FooterImageSetRunnable(DraraTixRequiredInformationActivityClosure6.this, image));
    }

    @Override // com.draratix.android.sdk.utility.ImageCacheManager.OnImageLoadedListener
    public final void onLoadFailure(String url, Object obj) {
        activity.runOnUiThread(new FooterImageLoadFailedRunnable(DraraTixRequiredInformationActivityClosure6.this));
    }
}
