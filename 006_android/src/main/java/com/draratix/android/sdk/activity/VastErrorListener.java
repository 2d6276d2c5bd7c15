/*
 * Media player error listener that posts VastPlaybackErrorTask to the UI thread and returns true,
 * so the player does not go on to call the completion listener.
 */
package com.draratix.android.sdk.activity;

import android.media.MediaPlayer;

final class VastErrorListener
  implements MediaPlayer.OnErrorListener
{
  final DraraTixVastViewController controller;

  VastErrorListener(DraraTixVastViewController controller)
  {
    this.controller = controller;
  }

  public final boolean onError(MediaPlayer player, int what, int extra)
  {
    this.controller.activity.runOnUiThread(new VastPlaybackErrorTask(this));
    return true;
  }
}
