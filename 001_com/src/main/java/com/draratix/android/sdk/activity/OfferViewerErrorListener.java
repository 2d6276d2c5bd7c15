/*
 * Catches playback errors from the media player and moves their handling onto the UI thread
 * through the host activity.
 */
package com.draratix.android.sdk.activity;

import android.media.MediaPlayer;

final class OfferViewerErrorListener implements MediaPlayer.OnErrorListener {
    final OfferViewerActivity activity;

    OfferViewerErrorListener(OfferViewerActivity activity) {
        this.activity = activity;
    }

    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.activity.hostActivity.runOnUiThread(new PlayerErrorRunnable(this));
        // Returning true tells MediaPlayer the error was handled, so MediaPlayer does not go on to
        // call its completion listener.
        return true;
    }
}
