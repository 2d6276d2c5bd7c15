/*
 * Plays one video from a URL in a layout built in code, with a top-right close button and a hidden
 * controller overlay, and passes user and playback events to the presenter instead of acting on
 * them. The presenter answers through the View2 methods to start or pause playback, toggle the
 * controller, refresh the remaining time and finish the host activity. setPresenter must be called
 * before the fragment resumes, since its callbacks use the presenter directly.
 */
package com.draratix.android.sdk.videoplayer;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.draratix.android.sdk.graphics.DraraTixCloseButton;
import com.draratix.android.sdk.graphics.DraraTixVideoController;
import com.draratix.android.sdk.utility.DraraTixViewUtilities;
import com.draratix.android.sdk.utility.Utils;

public class VideoPlayerFragment extends Fragment implements VideoPlayerContract.View2 {
    /**
     * Generated once when the class loads, so every instance of this fragment gives its root
     * layout the same id.
     */
    private static final int layoutId = Utils.generateViewIdCompat();

    private VideoPlayerContract.Presenter presenter;

    private VideoView videoView;
    private DraraTixCloseButton closeButton;
    private DraraTixVideoController videoController;
    /**
     * Playback offset in milliseconds for the next resume; it starts at 0 and pauseVideoPlayer
     * overwrites it.
     */
    private int savedPosition;
    private String videoUrl;

    /**
     * Use this factory so the arguments bundle holds the URL under the "URL" key that onCreate
     * reads back.
     */
    public static VideoPlayerFragment newInstance(String videoUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", videoUrl);

        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
        videoPlayerFragment.setArguments(bundle);
        return videoPlayerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoUrl = getArguments().getString("URL");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the controller layout computed from the activity, since the new configuration
        // can change it; Android calls this only when the activity handles configuration changes
        // itself.
        videoController.setLayoutParams(DraraTixVideoController.getVideoControllerLayout(getActivity()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // relative layout for the video view
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setId(layoutId);

        // video view
        RelativeLayout.LayoutParams videoLayoutLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        videoLayoutLp.addRule(RelativeLayout.CENTER_IN_PARENT);

        videoView = new VideoView(getContext().getApplicationContext());
        relativeLayout.addView(videoView, videoLayoutLp);

        // create the close button
        closeButton = new DraraTixCloseButton(getContext().getApplicationContext(), true);

        Utils.assertRunningOnMainThread();

        // position the close button on the top right
        RelativeLayout.LayoutParams closeLayoutLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayoutLp.setMargins(0,
                DraraTixViewUtilities.convertDpToPixel(8, getContext()),
                DraraTixViewUtilities.convertDpToPixel(8, getContext()),
                0);

        relativeLayout.addView(closeButton, closeLayoutLp);

        // create the video controller, have it be on top of the video view and hidden by default
        videoController = new DraraTixVideoController(getContext().getApplicationContext(), false);
        videoController.setId(Utils.generateViewIdCompat());
        videoController.setVisibility(View.INVISIBLE);

        relativeLayout.addView(videoController,
                DraraTixVideoController.getVideoControllerLayout(getActivity()));

        // listener for toggling the video controller visibility
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the controller's current visibility, and the presenter flips it: VISIBLE
                // becomes INVISIBLE, while INVISIBLE or GONE becomes VISIBLE.
                presenter.toggleVideoControllerVisibility(videoController.getVisibility());
            }
        });

        return relativeLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Natural completion, a playback error and the close button all lead to
        // presenter.finishVideo, which stops the countdown and then finishes the host activity.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                presenter.finishVideo();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Treats a playback error like completion and closes the player; returning true
                // marks the error as handled so VideoView runs no error handling of its own.
                presenter.finishVideo();
                return true;
            }
        });

        videoView.setVideoURI(Uri.parse(videoUrl));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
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

        // The first resume plays from 0; after a pause at 12000 ms savedPosition is 12000, so
        // playback continues there.
        if (videoView != null && !videoView.isPlaying()) {
            presenter.playVideo(savedPosition);
        }
    }

    @Override
    public void onPause() {
        // Only a playing video is paused, so pauseVideoPlayer records the position before the
        // fragment leaves the foreground and the presenter stops the countdown.
        if (videoView.isPlaying()) {
            presenter.pauseVideo();
        }
        super.onPause();
    }

    @Override
    public void startVideoPlayer(int seekPosition) {
        videoView.requestFocus();

        // Seeking before start makes playback begin at the requested offset, such as 0 on first
        // play or the saved position after a pause.
        videoView.seekTo(seekPosition);
        videoView.start();
    }

    @Override
    public void exitVideoPlayer() {
        // Finishes the whole host activity, closing anything else it shows along with the player.
        getActivity().finish();
    }

    @Override
    public void pauseVideoPlayer() {
        // The position is read before pausing so onResume can seek back to it.
        savedPosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void updateCountDownTimer() {
        // Remaining time in milliseconds: a duration of 30000 with the position at 12000 gives
        // 18000; the presenter calls this every 200 ms while its countdown runs.
        final int currentPositionDuration = videoView.getDuration() - videoView.getCurrentPosition();
        videoController.updateDurationWidget(currentPositionDuration);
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
        // Called by the VideoPlayerPresenter constructor, which links the pair in both directions.
        this.presenter = presenter;
    }

    @Override
    public VideoPlayerContract.Presenter getPresenter() {
        return presenter;
    }
}
