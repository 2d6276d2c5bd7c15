/*
 * Passes the title transition image's outcome to the UI thread. On success the raw opaque data
 * goes to the loaded runnable, which casts it; on failure the URL goes to a runnable that logs it.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.ImageCacheManager;

final class RequiredInfoTransitionImageListener
implements ImageCacheManager.OnImageLoadedListener {
    final DraraTixRequiredInformationActivity activity;

    RequiredInfoTransitionImageListener(DraraTixRequiredInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageLoaded(String imageUrl, Object opaqueData) {
        this.activity.runOnUiThread(new RequiredInfoTransitionImageLoadedRunnable(this, opaqueData));
    }

    @Override
    public final void onLoadFailure(String imageUrl, Object opaqueData) {
        this.activity.runOnUiThread(new RequiredInfoTransitionImageFailedRunnable(this, imageUrl));
    }
}
