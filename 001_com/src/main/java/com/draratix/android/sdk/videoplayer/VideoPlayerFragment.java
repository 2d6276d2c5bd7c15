/*
 * Builds a video screen in code: a centred VideoView, a close button in the top right and a
 * controller overlay that starts invisible. It acts as the view side of VideoPlayerContract. Taps
 * on the root view, the close button, video completion and errors, resume and pause are all
 * forwarded to the presenter, which calls back into the playback and controller-visibility methods
 * below. setPresenter must run before any of these events arrive, since presenter is used without
 * a null check. The URL reaches the fragment through its arguments, and savedPosition carries the
 * position from a pause to the next resume.
 */
package com.draratix.android.sdk.videoplayer;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.draratix.android.sdk.graphics.DraraTixCloseButton;
import com.draratix.android.sdk.graphics.DraraTixVideoController;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.Utils;

public class VideoPlayerFragment extends Fragment implements VideoPlayerContract.PlayerView {
    private String videoUrl;
    /**
     * Static, so it is generated once per class load and shared by every instance of this
     * fragment.
     */
    private static final int containerId = Utils.generateViewIdCompat();
    private VideoPlayerContract.PlaybackController presenter;
    /**
     * Playback position in milliseconds, written only by pauseVideoPlayer; it starts at 0, so the
     * first resume plays from the beginning.
     */
    private int savedPosition;
    private VideoView videoView;
    private DraraTixCloseButton closeButton;
    private DraraTixVideoController videoController;

    /**
     * Puts the URL in the fragment arguments under "URL", the key onCreate reads back; arguments
     * are kept when the framework recreates the fragment.
     */
    public static VideoPlayerFragment newInstance(String videoUrl) {
        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL", videoUrl);
        videoPlayerFragment.setArguments(bundle);
        return videoPlayerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment was built through newInstance.
        videoUrl = getArguments().getString("URL");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The controller's layout params are derived from the activity, so they are rebuilt on a
        // configuration change; onCreateView must already have created videoController.
        videoController.setLayoutParams(DraraTixVideoController.getVideoControllerLayout(getActivity()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout rootView = new RelativeLayout(getContext());
        rootView.setId(containerId);

        RelativeLayout.LayoutParams videoViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        videoViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView = new VideoView(getContext().getApplicationContext());
        rootView.addView(videoView, videoViewLayoutParams);

        closeButton = new DraraTixCloseButton(getContext().getApplicationContext());
        // Close button sits in the top right corner with an 8dp margin
        Utils.assertRunningOnMainThread();
        RelativeLayout.LayoutParams closeButtonLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Margins are left, top, right, bottom, so only the top and right get 8dp converted to
        // pixels.
        closeButtonLayoutParams.setMargins(0, DraraTixViewUtilities.convertDpToPixel(8, getContext()),
                DraraTixViewUtilities.convertDpToPixel(8, getContext()), 0);
        rootView.addView(closeButton, closeButtonLayoutParams);

        videoController = new DraraTixVideoController(getContext().getApplicationContext(), false);
        videoController.setId(Utils.generateViewIdCompat());
        // The controller starts hidden; only the presenter's calls to setVideoControllerVisible or
        // setVideoControllerInvisible change it.
        videoController.setVisibility(View.INVISIBLE);
        rootView.addView(videoController, DraraTixVideoController.getVideoControllerLayout(getActivity()));

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the root passes the controller's current visibility to the
                // presenter, which then picks the new state.
                presenter.toggleVideoControllerVisibility(videoController.getVisibility());
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                presenter.finishVideo();
            }
        });
        // Errors end playback like completion does; returning true marks the error handled, so
        // VideoView skips its default error handling.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                presenter.finishVideo();
                return true;
            }
        });
        // Setting the URI only prepares the source; playback starts when the presenter calls
        // startVideoPlayer.
        videoView.setVideoURI(Uri.parse(videoUrl));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.finishVideo();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the view is not already playing, resume asks the presenter to play from
        // savedPosition: 0 on first show, the paused position afterwards.
        if (null != videoView && !videoView.isPlaying()) {
            presenter.playVideo(savedPosition);
        }
    }

    @Override
    public void onPause() {
        // The position is saved through the presenter only while playing, so pausing a stopped
        // video keeps the earlier savedPosition.
        if (videoView.isPlaying()) {
            presenter.pauseVideo();
        }
        super.onPause();
    }

    @Override
    public void startVideoPlayer(int pausedPosition) {
        videoView.requestFocus();
        // Seeking before start resumes at the saved spot; for example, a pause at 12000 ms makes
        // playback restart at 12000 ms.
        videoView.seekTo(pausedPosition);
        videoView.start();
    }

    @Override
    public void exitVideoPlayer() {
        // Finishing the host activity is how the player closes for completion, error and the close
        // button alike.
        getActivity().finish();
    }

    @Override
    public void pauseVideoPlayer() {
        // The position is read before pausing so the next startVideoPlayer can seek back to it.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void updateCountDownTimer() {
        // Passes the remaining time in milliseconds: a 30000 ms video at position 12000 ms gives
        // 18000.
        videoController.updateDurationWidget(
                videoView.getDuration() - videoView.getCurrentPosition()
        );
    }

    @Override
    public void setVideoControllerInvisible() {
        videoController.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setVideoControllerVisible() {
        videoController.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPresenter(@NonNull VideoPlayerContract.PlaybackController presenter) {
        this.presenter = presenter;
    }
}
