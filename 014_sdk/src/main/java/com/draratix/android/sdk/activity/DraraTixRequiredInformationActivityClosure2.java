package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.ImageCacheManager;

/**
 * Listener for the title transition image; both outcomes are dispatched to the UI thread.
 */
final class DraraTixRequiredInformationActivityClosure2
implements ImageCacheManager.OnImageLoadedListener {
    final DraraTixRequiredInformationActivity activity;

    DraraTixRequiredInformationActivityClosure2(DraraTixRequiredInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageLoaded(String imageUrl, Object opaqueData) {
        this.activity.runOnUiThread(new DraraTixRequiredInformationActivityClosure2LoadedRunnable(this, opaqueData));
    }

    @Override
    public final void onLoadFailure(String imageUrl, Object opaqueData) {
        this.activity.runOnUiThread(new DraraTixRequiredInformationActivityClosure2FailedRunnable(this, imageUrl));
    }
}
