/*
 * Starts playback once the media player is prepared. On the main thread it calls access$2400 on
 * the controller first, then startVideo, so that call's work is done before the video starts.
 */
package com.draratix.android.sdk.activity;

import android.media.MediaPlayer;

import com.draratix.android.sdk.utility.Utils;

final class VastPreparedListener implements MediaPlayer.OnPreparedListener {
    final DraraTixVastViewController controller;

    VastPreparedListener(DraraTixVastViewController controller) {
        this.controller = controller;
    }

    public final void onPrepared(MediaPlayer mediaPlayer) {
        Utils.assertRunningOnMainThread();
        DraraTixVastViewController.access$2400(controller);
        controller.startVideo();
    }
}
