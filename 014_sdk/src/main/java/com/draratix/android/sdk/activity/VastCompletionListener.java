/*
 * Handles the media player reaching the end of the video: unless the controller already marked the
 * video finished, it stops playback and reports a completed finish with true.
 */
package com.draratix.android.sdk.activity;

import android.media.MediaPlayer;

final class VastCompletionListener implements MediaPlayer.OnCompletionListener {
  private final DraraTixVastViewController controller;

  VastCompletionListener(DraraTixVastViewController vastViewController) {
    controller = vastViewController;
  }

  @Override
  public final void onCompletion(MediaPlayer mediaPlayer) {
    if (!controller.videoFinished) {
      controller.stopVideoPlayback();
      controller.onVideoFinished(true);
    }
  }
}
