/*
 * Pauses and resumes the VAST controller's video as Android audio focus changes. Every loss type,
 * including the can-duck loss, pauses a video that is playing. Every gain type schedules a resume
 * 500 ms later on the controller's handler, but only when the video view exists and is not
 * playing.
 */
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
    // Ducking also pauses here.
    switch (focusChange)
    {
    // Focus lost: pause playback
    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
    case AudioManager.AUDIOFOCUS_LOSS:
      if ((this.controller.videoView != null) && (this.controller.videoView.isPlaying()))
      {
        this.controller.pauseVideo();
        return;
      }
      break;
    // Focus gained: resume playback after a short delay
    case AudioManager.AUDIOFOCUS_GAIN:
    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
      if ((this.controller.videoView != null) && (!this.controller.videoView.isPlaying()))
        this.controller.handler.postDelayed(new VastAudioFocusResumeTask(this), 500L);
      break;
    default:
      break;
    }
  }
}
