package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.ImageCacheManager;

/**
 * Listener for the submit button image; failure still reports completion so the activity is not
 * left waiting.
 */
final class DraraTixRequiredInformationActivityClosure7 implements ImageCacheManager.OnImageLoadedListener {
    final DraraTixRequiredInformationActivity activity;

    DraraTixRequiredInformationActivityClosure7(DraraTixRequiredInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onImageLoaded(String url, Object obj) {
        this.activity.runOnUiThread(new SubmitButtonImageRunnable(DraraTixRequiredInformationActivityClosure7.this, obj));
    }

    @Override
    public final void onLoadFailure(String url, Object obj) {
        // Only the url is kept on failure, for the log message.
        this.activity.runOnUiThread(new SubmitButtonLoadFailedRunnable(DraraTixRequiredInformationActivityClosure7.this, url));
    }
}
