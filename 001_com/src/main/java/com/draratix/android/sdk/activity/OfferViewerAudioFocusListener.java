/*
 * Pauses and resumes the activity's video as audio focus moves between apps. Any loss of focus
 * pauses a playing player, and any gain restarts a stopped player after a short delay.
 */
package com.draratix.android.sdk.activity;

import android.media.AudioManager;

import com.draratix.android.sdk.utility.Utils;

final class OfferViewerAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final OfferViewerActivity activity;

    OfferViewerAudioFocusListener(OfferViewerActivity activity) {
        this.activity = activity;
    }

    public final void onAudioFocusChange(int focusChange) {
        // Focus changes must arrive on the main thread, because they touch the player and post to
        // the activity's handler.
        Utils.assertRunningOnMainThread();
        switch (focusChange) {
            // A duckable loss is handled like a full loss, so the video pauses rather than playing
            // on at a lower volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                if (this.activity.mediaPlayer != null && this.activity.mediaPlayer.isPlaying()) {
                    this.activity.pausePlayback();
                    return;
                }
                return;
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                // Only a player that is not already playing is resumed, and the resume is posted
                // with a delay of 500 instead of being started at once.
                if (this.activity.mediaPlayer != null && !this.activity.mediaPlayer.isPlaying()) {
                    this.activity.handler.postDelayed(new ResumePlaybackRunnable(this), 500);
                    return;
                }
                return;
            // Unknown focus codes fall through to here and change nothing.
            default:
                return;
        }
    }
}
