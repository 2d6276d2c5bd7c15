/*
 * When the video plays to its end, runs access$1600 and marks the offer finished with true. The
 * skip path does the same but passes false.
 */
package com.draratix.android.sdk.activity;

import android.media.MediaPlayer;

final class OfferViewerCompletionListener implements MediaPlayer.OnCompletionListener {
    final OfferViewerActivity activity;

    OfferViewerCompletionListener(OfferViewerActivity activity) {
        this.activity = activity;
    }

    public final void onCompletion(MediaPlayer mediaPlayer) {
        // The event is ignored while the activity is closing, so a completion that arrives during
        // teardown does not mark the offer finished.
        if (!this.activity.isClosing) {
            OfferViewerActivity.access$1600(this.activity);
            this.activity.setOfferFinished(true);
        }
    }
}
