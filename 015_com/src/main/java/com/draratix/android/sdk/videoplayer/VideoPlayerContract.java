/*
 * Defines both sides of the video player's view–presenter pair: View2 holds the playback and
 * controller operations the presenter drives, and Presenter receives the user and playback events
 * the view forwards.
 */
package com.draratix.android.sdk.videoplayer;

import com.draratix.android.sdk.BasePresenter;
import com.draratix.android.sdk.mvp.MvpView;

public class VideoPlayerContract {

    interface View2 extends MvpView<Presenter> {

        void startVideoPlayer(int position);

        void exitVideoPlayer();

        void pauseVideoPlayer();

        void updateCountDownTimer();

        void setVideoControllerInvisible();

        void setVideoControllerVisible();
    }

    interface Presenter extends BasePresenter {

        void playVideo(int position);

        void finishVideo();

        void pauseVideo();

        void toggleVideoControllerVisibility(int videoControllerVisibility);
    }
}
