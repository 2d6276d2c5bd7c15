package com.draratix.android.sdk.activity;

import android.media.MediaPlayer;
import android.view.View;

import com.draratix.android.sdk.utility.Utils;

/**
 * This class represents the action taken when media have finished playing.
 */
final class ActivityMediaCompletionListener implements MediaPlayer.OnCompletionListener {
    /**
     * Build a new instance of ActivityMediaCompletionListener
     * @param controller the controller to use.
     */
    ActivityMediaCompletionListener(final VastPlayerViewController controller) {
        this.controller = controller;
    }

    /**
     * Signals that media playback is completed; resets playback state, hides the
     * video controls, abandons audio focus, cancels progress tracking, fires complete tracking
     * URLs and notifies playback completion.
     * @param mp the MediaPlayer that invoked the method.
     */
    public void onCompletion(final MediaPlayer mp) {
        Utils.assertRunningOnMainThread();
        // Disk IO is resumed first; the error path in ActivityPlaybackErrorRunnable does the same
        // before anything else.
        this.controller.cacheManager.resumeDiskIOExecutor();
        VastPlayerViewController.resetPlaybackState(this.controller);
        this.controller.videoController.setVisibility(View.GONE);
        this.controller.setAudioFocus(false);
        // Progress ticks are cancelled so the tracker does not keep rescheduling after the video
        // ends.
        this.controller.cancelProgressCallback();
        // Complete tracking URLs fire before onPlaybackComplete, so they are sent before
        // completion is handled.
        VastPlayerViewController.fireTrackingUrls(this.controller, this.controller.vastTracking.getCompletes());
        VastPlayerViewController.onPlaybackComplete(this.controller);
    }

    /**
     * The controller to use for finding resources to operate.
     */
    final VastPlayerViewController controller;
}
