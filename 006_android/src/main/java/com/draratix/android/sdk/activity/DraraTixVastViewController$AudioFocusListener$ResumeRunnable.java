package com.draratix.android.sdk.activity;

final class DraraTixVastViewController$AudioFocusListener$ResumeRunnable
  implements Runnable
{
  final DraraTixVastViewController$AudioFocusListener listener;

  DraraTixVastViewController$AudioFocusListener$ResumeRunnable(DraraTixVastViewController$AudioFocusListener listener)
  {
    this.listener = listener;
  }

  /**
   * Runs 500 ms after audio focus returns. It does not recheck whether playback has already
   * restarted.
   */
  public final void run()
  {
    this.listener.controller.resumeVideo();
  }
}
