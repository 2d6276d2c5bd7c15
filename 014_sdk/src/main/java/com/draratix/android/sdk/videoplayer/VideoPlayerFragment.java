/*
 * Plays a video in a VideoView that fills a RelativeLayout, with a close button at the top right
 * and a controller overlay that starts hidden. The fragment is the passive view of an MVP pair:
 * taps, completion, errors and lifecycle events go to the presenter, which calls back into the
 * View methods to start, pause, exit or update the overlay. The presenter must be set through
 * setPresenter before the view is used, since the click, completion and resume paths call it
 * without a null check. The playback position is stored on pause and used for the seek on the next
 * start.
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

public class VideoPlayerFragment extends Fragment implements VideoPlayerContract.View {

    private static final int layoutViewId = Utils.generateViewIdCompat();
    private VideoPlayerContract.Presenter presenter;
    private String url;
    private DraraTixCloseButton closeButton;
    private DraraTixVideoController videoController;
    private VideoView videoView;
    /**
     * Position in milliseconds saved by pauseVideoPlayer; it is zero before the first pause, so
     * playback first starts at the beginning.
     */
    private int savedPosition;

    /**
     * The URL travels in the arguments bundle under "URL", so it survives recreation of the
     * fragment.
     */
    public static VideoPlayerFragment newInstance(String url) {
        Bundle arguments = new Bundle();
        arguments.putString("URL", url);
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("URL");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the controller's layout params from the activity for the new configuration,
        // which requires the view to exist.
        videoController.setLayoutParams(DraraTixVideoController.getVideoControllerLayout(getActivity()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout view = new RelativeLayout(getContext());
        view.setId(layoutViewId);

        RelativeLayout.LayoutParams layoutParamsFill = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParamsFill.addRule(RelativeLayout.CENTER_IN_PARENT);

        videoView = new VideoView(getContext().getApplicationContext());
        view.addView(videoView, layoutParamsFill);

        closeButton = new DraraTixCloseButton(getContext().getApplicationContext(), true);
        Utils.assertRunningOnMainThread();
        RelativeLayout.LayoutParams layoutParamsCloseButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsCloseButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParamsCloseButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Offsets the button 8dp from the top and right edges, converted to pixels for the screen
        // density.
        layoutParamsCloseButton.setMargins(0, DraraTixViewUtilities.convertDpToPixel(8, getContext()), DraraTixViewUtilities.convertDpToPixel(8, getContext()), 0);
        view.addView(closeButton, layoutParamsCloseButton);

        videoController = new DraraTixVideoController(getContext().getApplicationContext(), false);
        videoController.setId(Utils.generateViewIdCompat());
        // Stays hidden until the first tap on the layout.
        videoController.setVisibility(View.INVISIBLE);
        view.addView(videoController, DraraTixVideoController.getVideoControllerLayout(getActivity()));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current visibility so the presenter can decide which way to flip it.
                presenter.toggleVideoControllerVisibility(videoController.getVisibility());
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                presenter.finishVideo();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Playback errors end the player the same way completion does.
                presenter.finishVideo();
                // Returning true marks the error as handled, so the VideoView shows no dialog
                // and does not run its completion handling.
                return true;
            }
        });

        // Setting the URI does not start playback; that happens in onResume through the presenter.
        videoView.setVideoURI(Uri.parse(url));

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
        // Restarts only when the video is not already playing, using the position stored at the
        // last pause.
        if (videoView != null && !videoView.isPlaying()) {
            presenter.playVideo(savedPosition);
        }
    }

    @Override
    public void onPause() {
        // Pausing goes through the presenter while the fragment is still active, before
        // super.onPause.
        if (videoView.isPlaying()) {
            presenter.pauseVideo();
        }
        super.onPause();
    }

    // VideoPlayerContract.View methods

    @Override
    public void startVideoPlayer(int savedPosition) {
        videoView.requestFocus();
        // Seeks before starting so that a resumed video continues from the saved position rather
        // than from zero.
        videoView.seekTo(savedPosition);
        videoView.start();
    }

    @Override
    public void exitVideoPlayer() {
        // Closes the host activity, which ends the player.
        getActivity().finish();
    }

    @Override
    public void pauseVideoPlayer() {
        // Saved before pausing, so the next startVideoPlayer resumes from here.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void updateCountDownTimer() {
        // Shows the remaining time in milliseconds: a 30000 ms video at position 12000 shows
        // 18000.
        videoController.updateDurationWidget(videoView.getDuration() - videoView.getCurrentPosition());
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
    public void setPresenter(@NonNull VideoPlayerContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
