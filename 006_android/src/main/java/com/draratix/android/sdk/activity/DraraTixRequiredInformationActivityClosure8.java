package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.ImageCacheManager;

/**
 * Listener for the header image; results are posted to the UI thread, as with the footer and
 * submit button.
 */
final class DraraTixRequiredInformationActivityClosure8 implements ImageCacheManager.OnImageLoadedListener {
    final DraraTixRequiredInformationActivity activity;

    DraraTixRequiredInformationActivityClosure8(DraraTixRequiredInformationActivity activity) {
        this.activity = activity;
    }

    @Override // com.draratix.android.sdk.utility.ImageCacheManager.OnImageLoadedListener
    public final void onImageLoaded(String url, Object obj) {
        this.activity.runOnUiThread(new HeaderImageSetRunnable(DraraTixRequiredInformationActivityClosure8.this, obj));
    }

    @Override // com.draratix.android.sdk.utility.ImageCacheManager.OnImageLoadedListener
    public final void onLoadFailure(String url, Object obj) {
        // Only the url is forwarded on failure, for logging.
        this.activity.runOnUiThread(new HeaderImageLoadFailedRunnable(DraraTixRequiredInformationActivityClosure8.this, url));
    }
}
