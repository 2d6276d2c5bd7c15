/*
 * Drives the countdown and progress shown over the video from the media player's current position.
 */
package com.draratix.android.sdk.activity;

// Refreshes the duration widgets and reschedules itself while progress updates are enabled.
final class OfferViewerDurationUpdateTask implements Runnable {
    final OfferViewerActivity activity;

    OfferViewerDurationUpdateTask(OfferViewerActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // Remaining time is duration minus position. For example, a duration of 30000 at position
        // 12000 leaves 18000, in the player's own units.
        this.activity.durationWidget.updateDurationWidget(this.activity.mediaPlayer.getDuration() - this.activity.mediaPlayer.getCurrentPosition());
        // The progress widget is only updated while it is attached to a parent view.
        if (this.activity.progressWidget.getParent() != null) {
            this.activity.progressWidget.updateDurationWidget(this.activity.mediaPlayer.getCurrentPosition(), this.activity.mediaPlayer.getDuration() - this.activity.mediaPlayer.getCurrentPosition());
        }
        // Clearing the flag stops the loop after the current tick, and the delay of 200 sets the
        // refresh interval.
        if (this.activity.progressUpdatesEnabled) {
            this.activity.handler.postDelayed(this.activity.progressRunnable, 200);
        }
    }
}
