package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.ImageCacheManager;

/**
 * Listener for the submit button image. The Image cast is deferred to the UI-thread runnable.
 */
final class DraraTixRequiredInformationActivityClosure13
implements ImageCacheManager.OnImageLoadedListener {
    final DraraTixRequiredInformationActivity activity;

    DraraTixRequiredInformationActivityClosure13(DraraTixRequiredInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageLoaded(String imageUrl, Object opaqueData) {
        // Only the opaque data is forwarded; the cast happens in the runnable.
        this.activity.runOnUiThread(new DraraTixRequiredInformationActivityClosure13LoadedRunnable(this, opaqueData));
    }

    @Override
    public final void onLoadFailure(String imageUrl, Object opaqueData) {
        this.activity.runOnUiThread(new DraraTixRequiredInformationActivityClosure13FailedRunnable(this, imageUrl));
    }
}
