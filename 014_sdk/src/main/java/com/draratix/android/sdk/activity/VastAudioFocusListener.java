/*
 * Reacts to system audio focus changes for the VAST video held by the controller. Gaining focus of
 * any kind schedules a resume if the video is stopped, and losing focus of any kind pauses it if
 * it is playing; other codes are ignored.
 */
package com.draratix.android.sdk.activity;

import android.media.AudioManager;

import com.draratix.android.sdk.utility.Utils;

final class VastAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
  final DraraTixVastViewController controller;

  VastAudioFocusListener(DraraTixVastViewController vastViewController) {
    controller = vastViewController;
  }

  @Override
  public final void onAudioFocusChange(int focusChange) {
    Utils.assertRunningOnMainThread();
    switch (focusChange) {
      case AudioManager.AUDIOFOCUS_GAIN:
      case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
      case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
        if (controller.videoView != null && !controller.videoView.isPlaying()) {
          // The resume waits 500 ms on the controller's handler, and the task reaches the
          // controller through this listener.
          controller.handler.postDelayed(new VastAudioFocusResumeTask(this), 500);
        }
        break;
      case AudioManager.AUDIOFOCUS_LOSS:
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        if (controller.videoView != null && controller.videoView.isPlaying()) {
          controller.pausePlayback();
        }
        break;
    }
  }
}
