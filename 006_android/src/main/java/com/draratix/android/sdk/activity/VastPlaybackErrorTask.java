/*
 * Recovers from a video playback failure on the UI thread. It marks the cached asset incomplete
 * and deletes it from disk, reports a VAST player error for the offer, discards the video asset
 * and closes the viewer.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;

final class VastPlaybackErrorTask
  implements Runnable
{
  final VastErrorListener listener;

  VastPlaybackErrorTask(VastErrorListener listener)
  {
    this.listener = listener;
  }

  public final void run()
  {
    DraraTixLog.e("There was an error trying to play the video.");
    this.listener.controller.assetStore.setAssetIncomplete(this.listener.controller.asset.getAssetKey());
    this.listener.controller.assetStore.removeAssetFromDisk(this.listener.controller.asset.getAssetKey());
    this.listener.controller.errorReporter.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError, "There was an error trying to play the video for offer id: " + this.listener.controller.offerId, 3);
    this.listener.controller.discardVideoAsset();
    // closeViewer runs last, after the asset has been discarded.
    this.listener.controller.closeViewer();
  }
}
