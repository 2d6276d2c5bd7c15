/*
 * Media player error handler that moves all failure handling onto the UI thread through a
 * VastPlaybackErrorTask.
 */
package com.draratix.android.sdk.activity;

import android.media.MediaPlayer;

final class VastErrorListener implements MediaPlayer.OnErrorListener {
  final DraraTixVastViewController controller;

  VastErrorListener(DraraTixVastViewController vastViewController) {
    controller = vastViewController;
  }

  @Override
  public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
    controller.activity.runOnUiThread(new VastPlaybackErrorTask(this));
    // Returning true marks the error as handled, so the player does not go on to call its
    // completion listener.
    return true;
  }
}
