/*
 * Handles the media player reaching the end of the video. Unless the controller is already closed,
 * it resets playback state and ends playback with true, whereas the skip path passes false.
 */
package com.draratix.android.sdk.activity;

import android.media.MediaPlayer;

final class VastCompletionListener
  implements MediaPlayer.OnCompletionListener
{
  final DraraTixVastViewController controller;

  VastCompletionListener(DraraTixVastViewController controller)
  {
    this.controller = controller;
  }

  public final void onCompletion(MediaPlayer player)
  {
    if (!this.controller.closed)
    {
      DraraTixVastViewController.resetPlaybackState(this.controller);
      this.controller.endPlayback(true);
    }
  }
}
