/*
 * Once the media player is prepared, runs access$3100 on the activity and then starts playback, on
 * the main thread.
 */
package com.draratix.android.sdk.activity;

import android.media.MediaPlayer;

import com.draratix.android.sdk.utility.Utils;

final class OfferViewerPreparedListener implements MediaPlayer.OnPreparedListener {
    final OfferViewerActivity activity;

    OfferViewerPreparedListener(OfferViewerActivity activity) {
        this.activity = activity;
    }

    public final void onPrepared(MediaPlayer mediaPlayer) {
        Utils.assertRunningOnMainThread();
        // This runs before startPlayback, so its work is done by the time the video begins.
        OfferViewerActivity.access$3100(this.activity);
        this.activity.startPlayback();
    }
}
