/*
 * Receives ImageCacheManager's result for the form's background image and posts a runnable for it
 * with runOnUiThread, because that runnable changes views. The form is kept so the failure path
 * can read its fallback color.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Image;
import com.draratix.android.sdk.api.data.UserInfoForm;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.ImageCacheManager;

final class RequiredInfoBackgroundImageListener
implements ImageCacheManager.OnImageLoadedListener {
    final DraraTixRequiredInformationActivity activity;
    final UserInfoForm form;

    RequiredInfoBackgroundImageListener(DraraTixRequiredInformationActivity activity, UserInfoForm userInfoForm) {
        this.activity = activity;
        this.form = userInfoForm;
    }

    @Override
    public final void onImageLoaded(String imageUrl, Object opaqueData) {
        // The cache hands the Image back as opaque data, and this cast throws if something other
        // than an Image was given.
        Image image = (Image)opaqueData;
        DraraTixLog.v("onImageLoaded()");
        this.activity.runOnUiThread(new RequiredInfoBackgroundImageLoadedRunnable(this, image));
    }

    @Override
    public final void onLoadFailure(String imageUrl, Object opaqueData) {
        this.activity.runOnUiThread(new RequiredInfoBackgroundImageFailedRunnable(this));
    }
}
