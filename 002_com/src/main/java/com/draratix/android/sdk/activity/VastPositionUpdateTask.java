/*
 * Polls the video position to fire VAST playback tracking. Each run reads the duration and
 * position in milliseconds and fires the start and quartile events behind controller flags. It
 * reports each newly reached whole second to the tracking URL and fires progress events whose
 * offsets have passed. While the controller is playing, it reschedules itself every 500 ms. The
 * flags, lastSecond and the progress list all live on the controller, so successive runs share
 * them.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.VastVideoTracking;
import com.draratix.android.sdk.utility.Utils;

import java.util.Iterator;

final class VastPositionUpdateTask implements Runnable {
    final DraraTixVastViewController controller;

    VastPositionUpdateTask(DraraTixVastViewController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        Iterator iterator;
        VastVideoTracking.Progress progress;

        float videoDuration,
                videoTimestamp,
                videoWatchProgress;
        int second;

        // Reads state from the video view, so it must run on the main thread.
        Utils.assertRunningOnMainThread();

        videoDuration = controller.videoView.getDuration();
        videoTimestamp = controller.videoView.getCurrentPosition();
        // Whole seconds elapsed, truncated: 2750 ms gives 2.
        second = (int) (videoTimestamp / 1000);

        // While the duration is not positive, milestone and per-second checks are skipped;
        // offset-based progress events below still run.
        if (videoDuration > 0) {
            videoWatchProgress = videoTimestamp / videoDuration;

            // Start fires once playback reaches one full second, not at zero.
            if (!controller.startTracked && videoTimestamp >= 1000) {
                DraraTixVastViewController.access$3000(controller);
                DraraTixVastViewController.access$1300(controller, controller.tracking.starts);
            }

            // The comparison is strict: at 30000 ms of a 120000 ms video, progress is exactly
            // 0.25, so the first quartile waits for a later tick.
            if (!controller.firstQuartileTracked && videoWatchProgress > 0.25) {
                DraraTixVastViewController.access$3200(controller);
                DraraTixVastViewController.access$1300(controller, controller.tracking.firstQuartiles);
            }

            if (!controller.midPointTracked && videoWatchProgress > 0.5) {
                DraraTixVastViewController.access$3400(controller);
                DraraTixVastViewController.access$1300(controller, controller.tracking.midPoints);
            }

            if (!controller.thirdQuartileTracked && videoWatchProgress > 0.75) {
                DraraTixVastViewController.access$3600(controller);
                DraraTixVastViewController.access$1300(controller, controller.tracking.thirdQuartiles);
            }

            // Report the watched second once per new second of playback
            if (second != controller.lastSecond && controller.lastSecond > 0) {
                // Needs a tracking URL, a viewing ID parseable as an integer, and access$3900 to
                // return true. Because lastSecond must be above zero, ticks at seconds 0, 1 and 2
                // report only 2.
                if (controller.trackingUrl != null) {
                    if (controller.viewingId != null) {
                        if (DraraTixVastViewController.access$3900(controller)) {
                            DraraTixVastViewController.access$4000(controller,
                                    second,
                                    controller.trackingUrl,
                                    Integer.parseInt(controller.viewingId));
                        }
                    }
                }
            }

            // Stored even when nothing was reported, so the next tick compares against this
            // second.
            controller.lastSecond = second;
        }

        // Each progress event whose offset is below the current position is fired and removed, so
        // later ticks never fire it again.
        iterator = controller.tracking.progresses.iterator();
        while (iterator.hasNext()) {
            progress = (VastVideoTracking.Progress) iterator.next();
            if (progress.offset < videoTimestamp) {
                DraraTixVastViewController.access$4200(controller, progress.URL);
                iterator.remove();
            }
        }

        // Rescheduling stops once isPlaying is false; resuming needs progressRunnable to be posted
        // again.
        if (controller.isPlaying) {
            controller.handler.postDelayed(controller.progressRunnable,
                    500L);
        }
    }
}
