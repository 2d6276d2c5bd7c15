package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.Utils;

/**
 * This class tracks video playback progress.
 */
final class ActivityProgressTracker implements Runnable {
    /**
     * Build a new ActivityProgressTracker.
     * @param controller the controller to track progress for.
     */
    ActivityProgressTracker(final VastPlayerViewController controller) {
        this.controller = controller;
    }

    /**
     * Tracks video player progress and fires tracking URLs when:
     * - Playback has passed one second
     * - First quartile is passed
     * - Midpoint is passed
     * - Third quartile is passed
     * It also tracks progress whenever the played second changes, updates the duration
     * widget, and reschedules itself one second later if progressStarted is true.
     *
     * Operations are performed on the main thread.
     */
    public void run() {
        Utils.assertRunningOnMainThread();
        // Both values are in milliseconds; seconds is the position floored to whole seconds, so
        // 2999 ms gives 2.
        final int duration = this.controller.videoView.getDuration();
        final int currentLoc = this.controller.videoView.getCurrentPosition();
        final int seconds = (int) (currentLoc / 1000f);

        // With an unknown or zero duration, tracking and the stored duration are skipped, but the
        // widget still updates and the tick reschedules.
        if (duration > 0) {
            // Example: 3000 ms played of 10000 ms gives 0.3, which passes the 0.25 check only.
            final float playedRatio = currentLoc / (float) duration;
            // Start tracking fires once at least one second has played, not at position zero.
            if (!this.controller.firstQuartileTracked && currentLoc >= 1000) {
                VastPlayerViewController.trackStart(this.controller);
                VastPlayerViewController.fireTrackingUrls(this.controller, this.controller.vastTracking.getStarts());
            }
            if (!this.controller.midpointTracked && playedRatio > 0.25f) {
                VastPlayerViewController.trackFirstQuartile(this.controller);
                VastPlayerViewController.fireTrackingUrls(this.controller, this.controller.vastTracking.getFirstQuartiles());
            }
            if (!this.controller.thirdQuartileTracked && playedRatio > 0.5f) {
                VastPlayerViewController.trackMidpoint(this.controller);
                VastPlayerViewController.fireTrackingUrls(this.controller, this.controller.vastTracking.getMidPoints());
            }
            if (!this.controller.completeTracked && playedRatio > 0.75f) {
                VastPlayerViewController.trackThirdQuartile(this.controller);
                VastPlayerViewController.fireTrackingUrls(this.controller, this.controller.vastTracking.getThirdQuartiles());
            }
            // Progress is reported only when the floored second differs from the stored one and
            // both tracking ids are present.
            if (seconds != this.controller.duration && this.controller.duration > 0
                    && this.controller.trackingToken != null && this.controller.viewingId != null) {
                if (VastPlayerViewController.shouldTrackProgress(this.controller)) {
                    // viewingId must hold a decimal integer string, or parseInt throws
                    // NumberFormatException.
                    VastPlayerViewController.trackProgress(this.controller, seconds, this.controller.trackingToken, Integer.parseInt(this.controller.viewingId));
                }
            }
            // The controller's duration field stores the last seen second, not the media length,
            // and is compared on the next tick.
            this.controller.duration = seconds;
        }
        // The widget receives the remaining milliseconds, for example 10000 - 3000 = 7000.
        this.controller.videoController.updateDurationWidget(this.controller.videoView.getDuration() - this.controller.videoView.getCurrentPosition());

        // The tracker reschedules itself through progressRunnable only while progressStarted is
        // true.
        if (this.controller.progressStarted) {
            this.controller.handler.postDelayed(this.controller.progressRunnable, PROGRESS_TICK_MS);
        }
    }

    /**
     * The controller to use for tracking progress offsets.
     */
    final VastPlayerViewController controller;

    /**
     * A delay in MS when to reschedule a progress update notification.
     */
    private static final int PROGRESS_TICK_MS = 1000;
}
