/*
 * Runnable that refreshes the skip widget's remaining time, and the bottom bar's when it is
 * attached, then reposts controller.durationRunnable every 200 ms while progressUpdatesRunning is
 * set.
 */
package com.draratix.android.sdk.activity;

final class VastDurationUpdateTask
  implements Runnable
{
  final DraraTixVastViewController controller;

  VastDurationUpdateTask(DraraTixVastViewController controller)
  {
    this.controller = controller;
  }

  public final void run()
  {
    this.controller.skipWidget.updateDurationWidget(this.controller.videoView.getDuration() - this.controller.videoView.getCurrentPosition());
    // Passes elapsed and remaining milliseconds, e.g. 4000 and 11000 for a 15000 ms video at 4000
    // ms.
    if (this.controller.bottomBar.getParent() != null)
      this.controller.bottomBar.updateDurationWidget(this.controller.videoView.getCurrentPosition(), this.controller.videoView.getDuration() - this.controller.videoView.getCurrentPosition());
    if (this.controller.progressUpdatesRunning)
      this.controller.handler.postDelayed(this.controller.durationRunnable, 200L);
  }
}
