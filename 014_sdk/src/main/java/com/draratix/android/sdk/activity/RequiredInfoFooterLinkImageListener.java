/*
 * Handles the footer link image. On success it posts a runnable carrying the URL to the UI thread
 * to set the bitmap; on failure it only logs a warning. Neither path calls onImageLoaded.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.ImageCacheManager;

final class RequiredInfoFooterLinkImageListener
implements ImageCacheManager.OnImageLoadedListener {
    final DraraTixRequiredInformationActivity activity;

    RequiredInfoFooterLinkImageListener(DraraTixRequiredInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageLoaded(String imageUrl, Object opaqueData) {
        DraraTixLog.v("onImageLoaded()");
        this.activity.runOnUiThread(new RequiredInfoFooterLinkImageLoadedRunnable(this, imageUrl));
    }

    @Override
    public final void onLoadFailure(String imageUrl, Object opaqueData) {
        DraraTixLog.w("Footer image failed to load");
    }
}
