/*
 * Shows a VideoPlayerFragment for the URL passed in the com.draratix.android.VIDEO_URL extra, and
 * reports the player going to the background and coming back to the progress tracker. onCreate
 * binds a fragment factory to the URL and adds one fragment, tagged with its class name. onPause
 * and onResume launch coroutines on the activity's main scope that send BACKGROUNDED and
 * INPROGRESS through the controller held by HolderProvider.
 */
package com.draratix.android.sdk.videoplayer

import com.draratix.android.sdk.presentation.HolderProvider
import com.draratix.android.sdk.presentation.ViewControllerHolder
import com.draratix.android.sdk.videoplayer.VideoPlayerFragment
import com.draratix.android.sdk.videoplayer.VideoPlayerFragmentFactory

import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.draratix.android.R
import com.draratix.android.sdk.analytics.AdProgressState
import com.draratix.android.sdk.utility.DraraTixLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

@ExperimentalCoroutinesApi
class DraraTixVideoPlayerActivity : FragmentActivity(), CoroutineScope {

    /**
     * This scope backs coroutineContext, so each launch below runs on the main dispatcher.
     */
    private val scope = MainScope()
    private var skipNextResume = true

    override fun onCreate(savedInstanceState: Bundle?) {
        val uri = intent.getStringExtra("com.draratix.android.VIDEO_URL")

        if (uri == null) {
            DraraTixLog.d("URL argument was not passed to DraraTixVideoPlayerActivity")
            super.onCreate(savedInstanceState)
            finish()
            return
        } else {
            // The factory must be set before super.onCreate so that any fragments the framework
            // restores are also built with this URL.
            supportFragmentManager.fragmentFactory = VideoPlayerFragmentFactory(uri)
            super.onCreate(savedInstanceState)

            // An activity recreated from saved state closes itself rather than resuming playback.
            if (savedInstanceState != null) {
                finish()
            }
            setContentView(R.layout.draratix_video_layout)

            // The tag check keeps a second player fragment from being added.
            if (supportFragmentManager.findFragmentByTag(VideoPlayerFragment::class.java.simpleName) == null) {
                supportFragmentManager.beginTransaction()
                    .add(
                        R.id.draratix_video_player_parent,
                        supportFragmentManager.fragmentFactory.instantiate(
                            VideoPlayerFragment::class.java.classLoader!!,
                            VideoPlayerFragment::class.java.name
                        ),
                        VideoPlayerFragment::class.java.simpleName
                    )
                    .commit()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // No BACKGROUNDED update is sent when the pause is part of closing the activity.
        if (isFinishing) {
            return
        }

        launch {
            HolderProvider.holder?.let { (it as ViewControllerHolder).controller }?.progressTracker?.updateProgress(
                AdProgressState.BACKGROUNDED)
        }
    }

    override fun onResume() {
        super.onResume()
        if (skipNextResume) {
            // The initial resume is not reported as a progress change
            skipNextResume = false
            return
        }

        launch {
            HolderProvider.holder?.let { (it as ViewControllerHolder).controller }?.progressTracker?.updateProgress(
                AdProgressState.INPROGRESS)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
}
