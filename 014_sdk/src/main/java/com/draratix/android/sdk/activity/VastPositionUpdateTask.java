/*
 * Polls the video position and fires VAST tracking once playback passes each milestone, posting
 * the controller's position runnable again after 500 ms while progress tracking is on. Start and
 * quartile events are gated by the controller's sent flags, and progress offsets are consumed from
 * the tracking list as they fire.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.VastVideoTracking;
import com.draratix.android.sdk.utility.Utils;

import java.util.Iterator;

final class VastPositionUpdateTask implements Runnable {
  private final DraraTixVastViewController controller;

  VastPositionUpdateTask(DraraTixVastViewController vastViewController) {
    controller = vastViewController;
  }

  @Override
  public final void run() {
    Utils.assertRunningOnMainThread();

    float duration = controller.videoView.getDuration();
    float position = controller.videoView.getCurrentPosition();
    // Whole seconds played, e.g. 12750 ms gives 12.
    int positionSeconds = (int) (position / 1000);

    // A duration of zero or less skips every milestone and duration check, but the offset trackers
    // below still run.
    if (duration > 0) {
      float progress = position / duration;

      // Start needs at least one full second played, so position 999 sends nothing.
      if (!controller.startSent && position >= 1000) {
        controller.fireStartEvent();
        controller.fireTrackingUrls(controller.vastVideoTracking.starts);
      }

      // Quartiles use strict comparisons, e.g. 7500 of 30000 ms gives exactly 0.25 and waits for
      // the next poll.
      if (!controller.firstQuartileSent && progress > .25f) {
        controller.fireFirstQuartileEvent();
        controller.fireTrackingUrls(controller.vastVideoTracking.firstQuartiles);
      }

      if (!controller.midpointSent && progress > .50f) {
        controller.fireMidpointEvent();
        controller.fireTrackingUrls(controller.vastVideoTracking.midPoints);
      }

      if (!controller.thirdQuartileSent && progress > .75f) {
        controller.fireThirdQuartileEvent();
        controller.fireTrackingUrls(controller.vastVideoTracking.thirdQuartiles);
      }

      // A duration update goes out only when the whole second changed since the last poll, a
      // previous second above zero exists, token and viewing ID are set and tracking is enabled.
      if (positionSeconds != controller.resumePosition && controller.resumePosition > 0 && controller.unusedText != null && controller.viewingId != null && controller.isDurationTrackingEnabled()) {
        controller.fireDurationUpdate(positionSeconds, controller.unusedText, controller.viewingId);
      }

      controller.resumePosition = positionSeconds;
    }

    for (Iterator<VastVideoTracking.Progress> iterator = controller.vastVideoTracking.progresses.iterator(); iterator.hasNext(); ) {
      VastVideoTracking.Progress tracking = iterator.next();
      // Each entry whose offset is below the position in milliseconds fires and is removed through
      // the iterator, so it fires at most once.
      if (tracking.offset < position) {
        controller.fireTrackingUrl(tracking.URL);
        iterator.remove();
      }
    }

    if (controller.progressTrackingStarted) {
      controller.handler.postDelayed(controller.positionRunnable, 500);
    }
  }
}
