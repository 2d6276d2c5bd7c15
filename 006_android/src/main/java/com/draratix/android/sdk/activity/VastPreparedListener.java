/*
 * Once the media player is prepared, starts the controller's progress tracking and then resumes
 * the video, so tracking is running before playback resumes.
 */
package com.draratix.android.sdk.activity;

import android.media.MediaPlayer;

import com.draratix.android.sdk.utility.Utils;

final class VastPreparedListener
  implements MediaPlayer.OnPreparedListener
{
  final DraraTixVastViewController controller;

  VastPreparedListener(DraraTixVastViewController controller)
  {
    this.controller = controller;
  }

  public final void onPrepared(MediaPlayer player)
  {
    Utils.assertRunningOnMainThread();
    DraraTixVastViewController.startProgressTracking(this.controller);
    this.controller.resumeVideo();
  }
}
