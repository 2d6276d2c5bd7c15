/*
 * Hosts a full-screen video player. It builds a container view in code, attaches a
 * VideoPlayerFragment for the URL from the launching intent, and pairs that fragment with a
 * VideoPlayerPresenter.
 */
package com.draratix.android.sdk.videoplayer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.draratix.android.sdk.utility.Utils;

/**
 * MVP based VideoPlayerActivity, which uses VideoPlayerFragment.
 */
public class DraraTixVideoPlayerActivity extends FragmentActivity {

    private FrameLayout container;
    private FrameLayout.LayoutParams containerParams;
    /**
     * Static, so every instance uses the same id and findFragmentById can find a fragment the
     * manager has restored.
     */
    private static final int containerViewId = Utils.generateViewIdCompat();
    private VideoPlayerFragment videoPlayerFragment;

    /**
     * Intent extra carrying the URL of the video to play.
     */
    public static final String EXTRA_VIDEO_URL = "com.draratix.android.VIDEO_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity finishes rather than resuming playback, yet the rest of onCreate
        // still runs.
        if (savedInstanceState != null) {
            finish();
        }
//        The container view is created in code and hosts the fragment.
        container = new FrameLayout(this);
        container.setId(containerViewId);
        containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setContentView(container, containerParams);

        String videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
        videoPlayerFragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentById(containerViewId);

        // A fragment is added only when none is already attached to the container, so restored
        // state does not create a second one.
        if (videoPlayerFragment == null) {
            videoPlayerFragment = VideoPlayerFragment.newInstance(videoUrl);
            getSupportFragmentManager().beginTransaction().add(containerViewId, videoPlayerFragment).commit();
        }

        // A new presenter is made on each onCreate, and no reference to it is kept here.
        new VideoPlayerPresenter(videoPlayerFragment);
    }
}
