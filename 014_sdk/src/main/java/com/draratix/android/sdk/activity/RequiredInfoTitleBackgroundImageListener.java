/*
 * Receives the title background image's outcome and posts it to the UI thread. Success passes the
 * cast Image to the loaded runnable, failure goes to a runnable that only reports completion, and
 * both paths end in onImageLoaded.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.ImageCacheManager;

final class RequiredInfoTitleBackgroundImageListener
implements ImageCacheManager.OnImageLoadedListener {
    final DraraTixRequiredInformationActivity activity;

    RequiredInfoTitleBackgroundImageListener(DraraTixRequiredInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageLoaded(String imageUrl, Object opaqueData) {
        Image image = (Image)opaqueData;
        DraraTixLog.v("onImageLoaded()");
        this.activity.runOnUiThread(new RequiredInfoTitleBackgroundImageLoadedRunnable(this, image));
    }

    @Override
    public final void onLoadFailure(String imageUrl, Object opaqueData) {
        this.activity.runOnUiThread(new RequiredInfoTitleBackgroundImageFailedRunnable(this));
    }
}
