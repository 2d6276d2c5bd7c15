/*
 * Every 500 ms while progressUpdatesRunning is set, reads the video's position and duration in
 * milliseconds and fires each VAST milestone once. Start fires after one second, the quartiles and
 * midpoint fire by the position/duration ratio, and progress offsets fire once the position has
 * passed them. The controller's *Tracked flags checked here keep a milestone from repeating once
 * they are set. Whole-second duration updates are also sent when a token and a viewing id are
 * known.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.VastVideoTracking;
import com.draratix.android.sdk.utility.Utils;

import java.util.Iterator;

final class VastPositionUpdateTask implements Runnable
{
  final DraraTixVastViewController controller;

  VastPositionUpdateTask(DraraTixVastViewController controller)
  {
    this.controller = controller;
  }

  public final void run()
  {
    Utils.assertRunningOnMainThread();

    float duration = this.controller.videoView.getDuration();
    float position = this.controller.videoView.getCurrentPosition();
    int seconds = (int)(position / 1000.0F);
    // A non-positive duration skips the ratio events and duration updates, but progress offsets
    // are still checked.
    if (duration > 0.0F)
    {
      // For example, at 4000 of 15000 ms the ratio is about 0.27, so the first quartile fires but
      // the midpoint does not.
      float ratio = position / duration;
      if ((!this.controller.startTracked) && (position >= 1000.0F))
      {
        DraraTixVastViewController.fireStartEvent(this.controller);
        DraraTixVastViewController.fireTrackingEvents(this.controller, this.controller.tracking.starts);
      }
      if ((!this.controller.firstQuartileTracked) && (ratio > 0.25F))
      {
        DraraTixVastViewController.fireFirstQuartileEvent(this.controller);
        DraraTixVastViewController.fireTrackingEvents(this.controller, this.controller.tracking.firstQuartiles);
      }
      if ((!this.controller.midpointTracked) && (ratio > 0.5F))
      {
        DraraTixVastViewController.fireMidpointEvent(this.controller);
        DraraTixVastViewController.fireTrackingEvents(this.controller, this.controller.tracking.midPoints);
      }
      if ((!this.controller.thirdQuartileTracked) && (ratio > 0.75F))
      {
        DraraTixVastViewController.fireThirdQuartileEvent(this.controller);
        DraraTixVastViewController.fireTrackingEvents(this.controller, this.controller.tracking.thirdQuartiles);
      }
      // An update is sent only when the whole second changes and lastSecond is above 0, so the
      // step from 0 to 1 s sends nothing; a step from 3 to 4 s sends 4 if shouldSendDurationUpdate
      // agrees.
      if ((seconds != this.controller.lastSecond) && (this.controller.lastSecond > 0) && (this.controller.token != null) && (this.controller.viewingId != null) && (DraraTixVastViewController.shouldSendDurationUpdate(this.controller)))
      {
        DraraTixVastViewController.sendDurationUpdate(this.controller, seconds, this.controller.token, Integer.parseInt(this.controller.viewingId));
      }
      this.controller.lastSecond = seconds;
    }
    // Progress offsets are compared against the playback position in milliseconds
    Iterator iterator = this.controller.tracking.progresses.iterator();
    while (iterator.hasNext())
    {
      VastVideoTracking.Progress progress = (VastVideoTracking.Progress)iterator.next();
      // The comparison is strict: an offset of 5000 fires once the position passes 5000, and
      // removing it stops it from firing again.
      if (progress.offset < position)
      {
        DraraTixVastViewController.fireProgressEvent(this.controller, progress.URL);
        iterator.remove();
      }
    }
    if (this.controller.progressUpdatesRunning)
      this.controller.handler.postDelayed(this.controller.progressRunnable, 500L);
  }
}
