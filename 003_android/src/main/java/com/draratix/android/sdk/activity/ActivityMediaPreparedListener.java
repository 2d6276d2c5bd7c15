package com.draratix.android.sdk.activity;

import android.media.MediaPlayer;

import com.draratix.android.sdk.utility.Utils;

/**
 * This class represents the action taken when media have been prepared.
 */
final class ActivityMediaPreparedListener implements MediaPlayer.OnPreparedListener {
    /**
     * Build a new instance of ActivityMediaPreparedListener
     * @param controller the controller to use.
     */
    ActivityMediaPreparedListener(final VastPlayerViewController controller) {
        this.controller = controller;
    }

    /**
     * Signals that media playback is prepared; requests audio focus and starts playback.
     * @param mp the MediaPlayer that invoked the method.
     */
    public void onPrepared(final MediaPlayer mp) {
        // Audio focus is requested before playback starts, so the player has focus when it begins.
        Utils.assertRunningOnMainThread();
        this.controller.setAudioFocus(true);
        VastPlayerViewController.startPlayback(this.controller);
    }

    /**
     * The controller to use for finding resources to operate.
     */
    final VastPlayerViewController controller;
}
