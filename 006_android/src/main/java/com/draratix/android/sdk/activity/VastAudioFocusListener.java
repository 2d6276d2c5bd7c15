package com.draratix.android.sdk.activity;

import android.media.AudioManager;

import com.draratix.android.sdk.utility.Utils;

final class VastAudioFocusListener
  implements AudioManager.OnAudioFocusChangeListener
{
  final DraraTixVastViewController controller;

  VastAudioFocusListener(DraraTixVastViewController controller)
  {
    this.controller = controller;
  }

  public final void onAudioFocusChange(int focusChange)
  {
    Utils.assertRunningOnMainThread();
    // Values follow AudioManager: -1 is loss, -2 transient loss, -3 transient loss that may duck,
    // and 1 to 3 are gain variants. Ducking also pauses here.
    switch (focusChange)
    {
    // Focus lost: pause playback
    case -3:
    case -2:
    case -1:
      if ((this.controller.videoView != null) && (this.controller.videoView.isPlaying()))
      {
        this.controller.pauseVideo();
        return;
      }
      break;
    // Focus gained: resume playback after a short delay
    case 1:
    case 2:
    case 3:
      if ((this.controller.videoView != null) && (!this.controller.videoView.isPlaying()))
        this.controller.handler.postDelayed(new VastAudioFocusResumeTask(this), 500L);
      break;
    default:
      break;
    }
  }
}
