/*
 * Runnable that VastAudioFocusListener posts after focus is regained; it calls resumeVideo on that
 * listener's controller.
 */
package com.draratix.android.sdk.activity;

final class VastAudioFocusResumeTask
  implements Runnable
{
  final VastAudioFocusListener listener;

  VastAudioFocusResumeTask(VastAudioFocusListener listener)
  {
    this.listener = listener;
  }

  public final void run()
  {
    this.listener.controller.resumeVideo();
  }
}
