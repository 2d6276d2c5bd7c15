package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

/**
 * This class represents the action taken when a playback error has occurred.
 */
final class ActivityPlaybackErrorRunnable implements Runnable {
    /**
     * Build a new instance of ActivityPlaybackErrorRunnable
     * @param listener the listener that received the error.
     */
    ActivityPlaybackErrorRunnable(final ActivityMediaErrorListener listener) {
        this.listener = listener;
    }

    /**
     * Handles a failure trying to play video. Resumes disk IO, sends an error to the API,
     * cancels progress tracking and closes the activity.
     */
    public void run() {
        // Disk IO is resumed before the error is reported and the activity is closed.
        this.listener.controller.cacheManager.resumeDiskIOExecutor();
        DraraTixLog.d("There was an error trying to play the video.");
        Utils.assertRunningOnMainThread();
        // The report includes the offer id and the logged messages as context.
        this.listener.controller.apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeVastPlayerError,
                "There was an error trying to play the video for offer id: " + this.listener.controller.offerId,
                DraraTixLog.getLoggedMessages());
        this.listener.controller.cancelProgressCallback();
        this.listener.controller.closeActivity();
    }

    final ActivityMediaErrorListener listener;
}
