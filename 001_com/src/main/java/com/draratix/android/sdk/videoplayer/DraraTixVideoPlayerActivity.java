/*
 * Hosts a full-screen video player. onCreate builds a FrameLayout container with a generated id
 * and reads the video URL from the launching intent. It then puts a VideoPlayerFragment in that
 * container, reusing one the fragment manager already holds, and hands that fragment to a new
 * VideoPlayerPresenter.
 */
package com.draratix.android.sdk.videoplayer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.draratix.android.sdk.utility.Utils;

/**
 * Activity that holds the player fragment.
 */
public class DraraTixVideoPlayerActivity extends FragmentActivity {

    /**
     * Static, so the id is generated once per class load and every instance uses the same
     * container id.
     */
    private static final int containerId = Utils.generateViewIdCompat();
    public static final String EXTRA_VIDEO_URL = "com.draratix.android.VIDEO_URL";

    private FrameLayout rootLayout;
    private FrameLayout.LayoutParams rootLayoutParams;
    private VideoPlayerFragment playerFragment;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // A recreated activity (saved state present) is finished rather than restored, though the
        // rest of this onCreate call still runs.
        if (savedInstance != null) {
            finish();
        }

        rootLayout = new FrameLayout(this);
        rootLayout.setId(containerId);

        rootLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        setContentView(rootLayout, rootLayoutParams);

        String videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);

        // Looking the fragment up first means a fragment the manager already attached is reused
        // rather than a second one added.
        playerFragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentById(containerId);
        if (playerFragment == null) {
            playerFragment = VideoPlayerFragment.newInstance(videoUrl);
            getSupportFragmentManager().beginTransaction().add(containerId, playerFragment).commit();
        }

        // The activity keeps no reference to the presenter it creates here.
        new VideoPlayerPresenter(playerFragment);
    }
}
