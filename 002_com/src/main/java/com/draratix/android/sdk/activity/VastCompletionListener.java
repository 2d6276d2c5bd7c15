/*
 * Reacts to the media player reaching the end of the video.
 */
package com.draratix.android.sdk.activity;

import android.media.MediaPlayer;

final class VastCompletionListener implements MediaPlayer.OnCompletionListener {
    final DraraTixVastViewController controller;

    VastCompletionListener(DraraTixVastViewController controller) {
        this.controller = controller;
    }

    public final void onCompletion(MediaPlayer mediaPlayer) {
        // Guarded by isFinished, so once the controller is marked finished, later completion
        // events call neither access$1400 nor setFinished.
        if (!controller.isFinished) {
            DraraTixVastViewController.access$1400(controller);
            controller.setFinished(true);
        }
    }
}
