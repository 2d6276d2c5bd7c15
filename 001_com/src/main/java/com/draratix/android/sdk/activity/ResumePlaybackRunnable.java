/*
 * Posted by the audio focus listener to restart playback on the activity after focus returns.
 */
package com.draratix.android.sdk.activity;

final class ResumePlaybackRunnable implements Runnable {
    final OfferViewerAudioFocusListener parent;

    ResumePlaybackRunnable(OfferViewerAudioFocusListener parent) {
        this.parent = parent;
    }

    public final void run() {
        this.parent.activity.startPlayback();
    }
}
