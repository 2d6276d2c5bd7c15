package com.draratix.android.sdk.activity;

/**
 * This class starts playback when it runs.
 *
 * It is posted with a delay once audio focus is gained.
 * See {@link ActivityAudioFocusListener#onAudioFocusChange(int)}.
 */
final class ActivityAudioFocusRunnable implements Runnable {
    /**
     * Build a new ActivityAudioFocusRunnable.
     * @param listener the listener to notify when audio focus changes.
     */
    ActivityAudioFocusRunnable(final ActivityAudioFocusListener listener) {
        this.listener = listener;
    }

    public void run() {
        // Runs FOCUS_DELAY_MS after focus is gained, on the controller handler.
        VastPlayerViewController.startPlayback(this.listener.controller);
    }

    /**
     * The listener to notify when audio focus changes.
     */
    final ActivityAudioFocusListener listener;
}
