package com.draratix.android.sdk.activity;

import android.media.AudioManager;

import com.draratix.android.sdk.utility.Utils;

final class OfferViewerAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final OfferViewerActivity activity;

    OfferViewerAudioFocusListener(OfferViewerActivity activity) {
        this.activity = activity;
    }

    public final void onAudioFocusChange(int focusChange) {
        Utils.assertRunningOnMainThread();
        // Negative values mean focus was lost or ducked, and positive values mean focus was
        // gained.
        switch (focusChange) {
            case -3:
            case -2:
            case -1:
                // On any loss, playback pauses only if the video is currently playing.
                if (this.activity.mediaPlayer != null && this.activity.mediaPlayer.isPlaying()) {
                    this.activity.pausePlayback();
                    return;
                }
                return;
            case 1:
            case 2:
            case 3:
                // On regaining focus, resume is posted 500 ms later and only if the video is
                // paused; the player is rechecked by then.
                if (this.activity.mediaPlayer != null && !this.activity.mediaPlayer.isPlaying()) {
                    this.activity.handler.postDelayed(new ResumePlaybackRunnable(this), 500);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
