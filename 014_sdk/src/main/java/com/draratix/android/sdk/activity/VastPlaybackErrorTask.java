/*
 * UI-thread cleanup after a media player error: it marks the cached video asset incomplete and
 * deletes it from disk, reports a client error to the API, stops progress tracking and closes the
 * controller.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;

final class VastPlaybackErrorTask implements Runnable {
  private final VastErrorListener listener;

  VastPlaybackErrorTask(VastErrorListener errorListener) {
    listener = errorListener;
  }

  @Override
  public final void run() {
    DraraTixLog.e("There was an error trying to play the video.");
    // Both cache calls use the same asset key from the offer cache entry, so the flagged file is
    // the one deleted.
    listener.controller.cacheManager.setAssetIncomplete(listener.controller.offerCacheEntry.assetKey);
    listener.controller.cacheManager.removeAssetFromDisk(listener.controller.offerCacheEntry.assetKey);

    listener.controller.apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError,
        "There was an error trying to play the video for offer id: " + listener.controller.offerId,
        3);

    listener.controller.stopProgressTracking();
    listener.controller.close();
  }
}
