/*
 * Delayed task posted when audio focus returns; it resumes playback on the controller reached
 * through the posting listener.
 */
package com.draratix.android.sdk.activity;

final class VastAudioFocusResumeTask implements Runnable {
  private final VastAudioFocusListener listener;

  VastAudioFocusResumeTask(VastAudioFocusListener audioFocusListener) {
    listener = audioFocusListener;
  }

  @Override
  public final void run() {
    listener.controller.resumePlayback();
  }
}
