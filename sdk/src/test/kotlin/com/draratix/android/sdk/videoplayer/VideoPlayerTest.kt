package com.draratix.android.sdk.videoplayer

import android.content.Intent
import android.view.ViewGroup
import android.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {

    private fun start(url: String?) = Robolectric.buildActivity(
        DraraTixVideoPlayerActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), DraraTixVideoPlayerActivity::class.java)
            .apply { if (url != null) putExtra("com.draratix.android.VIDEO_URL", url) }
    ).setup().get()

    @Test
    fun playsTheUrlItIsStartedWithAndClosesOnAPlaybackError() {
        val url = "http://127.0.0.1:9/ad.mp4"
        val activity = start(url)
        val fragment = activity.supportFragmentManager.findFragmentByTag("VideoPlayerFragment")!!
        val video = shadowOf((fragment.requireView() as ViewGroup).getChildAt(0) as VideoView)
        assertEquals(url, video.videoURIString)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        assertFalse(activity.isFinishing)

        // handled: VideoView shows no error dialog of its own
        assertTrue(video.onErrorListener.onError(null, 1, 0))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutAUrlItClosesAtOnce() {
        val activity = start(null)
        assertTrue(activity.isFinishing)
        assertNull(activity.supportFragmentManager.findFragmentByTag("VideoPlayerFragment"))
    }
}
