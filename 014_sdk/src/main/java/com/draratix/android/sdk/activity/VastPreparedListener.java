/*
 * Once the media player has prepared the video, hides the loading view on the main thread and
 * starts playback through the controller's resume path.
 */
package com.draratix.android.sdk.activity;

import android.media.MediaPlayer;

import com.draratix.android.sdk.utility.Utils;

final class VastPreparedListener implements MediaPlayer.OnPreparedListener {
  private final DraraTixVastViewController controller;

  VastPreparedListener(DraraTixVastViewController vastViewController) {
    controller = vastViewController;
  }

  @Override
  public final void onPrepared(MediaPlayer mediaPlayer) {
    Utils.assertRunningOnMainThread();
    controller.hideLoadingView();
    controller.resumePlayback();
  }
}
