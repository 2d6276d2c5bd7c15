/*
 * Recovers from a playback failure on the UI thread. The current asset is marked incomplete and
 * removed from disk, a VAST player error naming the offer id is sent through the API helper, and
 * then the player is reset and the activity finished.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.ApiHelper;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

final class PlayerErrorRunnable implements Runnable {
    final OfferViewerErrorListener parent;

    PlayerErrorRunnable(OfferViewerErrorListener parent) {
        this.parent = parent;
    }

    public final void run() {
        DraraTixLog.d("There was an error trying to play the video.");
        // Both asset calls use the key of the asset that was playing, so currentAsset must be set
        // when this runs.
        this.parent.activity.assetManager.setAssetIncomplete(this.parent.activity.currentAsset.getAssetKey());
        this.parent.activity.assetManager.removeAssetFromDisk(this.parent.activity.currentAsset.getAssetKey());
        ApiHelper helper = this.parent.activity.apiHelper;
        DraraTixErrorType draraTixErrorType = DraraTixErrorType.HYPRErrorTypeVastPlayerError;
        StringBuilder builder = new StringBuilder("There was an error trying to play the video for offer id: ");
        OfferViewerActivity activity = this.parent.activity;
        Utils.assertRunningOnMainThread();
        helper.sendClientError(draraTixErrorType, builder.append(activity.offerId).toString(), 3);
        // The player is reset before finishActivity is called.
        this.parent.activity.resetPlayer();
        this.parent.activity.finishActivity();
    }
}
