package com.draratix.android.sdk.activity;

import android.media.AudioManager;

import com.draratix.android.sdk.utility.Utils;

/**
 * This class will handle audio focus change events for an associated controller.
 */
final class ActivityAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Build a new ActivityAudioFocusListener
     * @param controller the controller to set audio focus for.
     */
    ActivityAudioFocusListener(final VastPlayerViewController controller) {
        this.controller = controller;
    }

    /**
     * Handle changes to audio focus. On gaining focus, playback is started after a short
     * delay if the video is not playing. On losing focus, a playing video is paused.
     * @param focusChange the focus change notification received.
     */
    public void onAudioFocusChange(final int focusChange) {
        Utils.assertRunningOnMainThread();
        switch (focusChange) {
            // All three gain kinds are treated alike; playback is scheduled only if the video is
            // not already playing.
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                if (!this.controller.videoView.isPlaying()) {
                    // Each gain event while stopped posts another runnable, and nothing here
                    // removes earlier ones.
                    this.controller.handler.postDelayed(
                            new ActivityAudioFocusRunnable(this), FOCUS_DELAY_MS);
                }
                break;
            // Every loss kind, including the duckable one, pauses the video instead of lowering
            // its volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS:
                if (this.controller.videoView.isPlaying()) {
                    this.controller.pauseVideo();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The controller to notify when audio focus is changed.
     */
    final VastPlayerViewController controller;

    /**
     * The delay in MS after audio focus is gained before starting playback.
     */
    private static final int FOCUS_DELAY_MS = 500;
}
