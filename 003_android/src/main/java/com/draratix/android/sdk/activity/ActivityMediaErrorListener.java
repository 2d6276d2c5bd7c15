package com.draratix.android.sdk.activity;

import android.media.MediaPlayer;

/**
 * This class represents the action taken when a playback error has occurred.
 */
final class ActivityMediaErrorListener implements MediaPlayer.OnErrorListener {
    /**
     * Build a new instance of ActivityMediaErrorListener
     * @param controller the controller to use.
     */
    ActivityMediaErrorListener(final VastPlayerViewController controller) {
        this.controller = controller;
    }

    /**
     * Invoked to indicate there was an error. The error is handled on the UI thread.
     * @param mp the MediaPlayer that invoked the method.
     * @param what the error type.
     * @param extra the error code.
     * @return always true.
     */
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        // MediaPlayer may report errors off the UI thread, so handling is posted to the UI thread.
        this.controller.activity.runOnUiThread(
                new ActivityPlaybackErrorRunnable(this));
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }

    /**
     * The controller to use.
     */
    final VastPlayerViewController controller;
}
