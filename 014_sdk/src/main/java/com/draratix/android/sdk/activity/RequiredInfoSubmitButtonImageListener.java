/*
 * Sends the submit button image's load outcome to the UI thread. Success hands the opaque data,
 * unchecked, to the loaded runnable, which casts it to Image; failure hands the URL to the failure
 * runnable for logging.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.ImageCacheManager;

final class RequiredInfoSubmitButtonImageListener
implements ImageCacheManager.OnImageLoadedListener {
    final DraraTixRequiredInformationActivity activity;

    RequiredInfoSubmitButtonImageListener(DraraTixRequiredInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageLoaded(String imageUrl, Object opaqueData) {
        this.activity.runOnUiThread(new RequiredInfoSubmitButtonImageLoadedRunnable(this, opaqueData));
    }

    @Override
    public final void onLoadFailure(String imageUrl, Object opaqueData) {
        this.activity.runOnUiThread(new RequiredInfoSubmitButtonImageFailedRunnable(this, imageUrl));
    }
}
