/*
 * Drives the video player view: it tracks whether playback and the remaining-time countdown are
 * running, starts and stops them on view events, and ends the player on finish. The countdown is a
 * runnable on a Handler that refreshes the view every 200 ms until stopCountDownTimer clears its
 * flag and removes pending posts.
 */
package com.draratix.android.sdk.videoplayer;

import android.os.Handler;
import android.view.View;

import com.draratix.android.sdk.utility.Utils;

public class VideoPlayerPresenter implements VideoPlayerContract.Presenter {

    private VideoPlayerContract.View2 view;
    private Handler handler;
    private Runnable countDownRunnable;
    private boolean isVideoPlaying;
    private boolean isCountDownRunning;

    public VideoPlayerPresenter(VideoPlayerContract.View2 videoPlayerView) {
        view = videoPlayerView;
        view.setPresenter(this);

        // The Handler binds to the constructing thread's looper, so the presenter must be created
        // on the main thread, which the next assertion checks.
        handler = new Handler();
        Utils.assertRunningOnMainThread();
        countDownRunnable = new Runnable() {
            @Override
            public void run() {
                view.updateCountDownTimer();

                if (isCountDownRunning) {
                    handler.postDelayed(countDownRunnable, 200);
                }
            }
        };
    }

    @Override
    public void start() {
        playVideo(0);
    }

    @Override
    public void playVideo(int position) {
        // The flag turns a repeated call, such as onResume after start, into a no-op until
        // pauseVideo or finishVideo clears it.
        if (!isVideoPlaying) {
            isVideoPlaying = true;
            view.startVideoPlayer(position);

            Utils.assertRunningOnMainThread();
            if (!isCountDownRunning) {
                isCountDownRunning = true;
                // Running the runnable directly gives an immediate update; it then reposts itself.
                countDownRunnable.run();
            }
        }
    }

    @Override
    public void finishVideo() {
        stopCountDownTimer();
        view.exitVideoPlayer();
        isVideoPlaying = false;
    }

    @Override
    public void pauseVideo() {
        view.pauseVideoPlayer();
        isVideoPlaying = false;
        stopCountDownTimer();
    }

    @Override
    public void toggleVideoControllerVisibility(int videoControllerVisibility) {
        if (videoControllerVisibility == View.VISIBLE) {
            view.setVideoControllerInvisible();
        } else {
            view.setVideoControllerVisible();
        }
    }

    private void stopCountDownTimer() {
        // Must be called on the UI thread
        Utils.assertRunningOnMainThread();
        if (isCountDownRunning) {
            isCountDownRunning = false;
            handler.removeCallbacks(countDownRunnable);
        }
    }
}
