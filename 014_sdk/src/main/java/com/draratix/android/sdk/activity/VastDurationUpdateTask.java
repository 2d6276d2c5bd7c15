/*
 * Refreshes the remaining-time display on the video controller and on the skip controller, then
 * posts the controller's progress runnable again after 200 ms while progress tracking is on.
 */
package com.draratix.android.sdk.activity;

final class VastDurationUpdateTask implements Runnable {
  private final DraraTixVastViewController controller;

  VastDurationUpdateTask(DraraTixVastViewController vastViewController) {
    controller = vastViewController;
  }

  @Override
  public final void run() {
    // Remaining time in milliseconds, e.g. duration 30000 and position 12000 give 18000.
    controller.videoController.updateDurationWidget(controller.videoView.getDuration() - controller.videoView.getCurrentPosition());

    // The skip widget is only updated while it is attached to a parent view.
    if (controller.skipController.getParent() != null) {
      controller.skipController.updateDurationWidget(
              controller.videoView.getCurrentPosition(),
              controller.videoView.getDuration() - controller.videoView.getCurrentPosition());
    }

    if (controller.progressTrackingStarted) {
      controller.handler.postDelayed(controller.progressRunnable, 200);
    }
  }
}
