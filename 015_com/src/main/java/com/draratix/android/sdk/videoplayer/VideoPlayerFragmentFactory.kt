package com.draratix.android.sdk.videoplayer

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

/**
 * Builds the player fragment for one video URL, with the presenter that drives it; the activity sets
 * it before its fragments are created or restored. Other fragment classes are built as usual.
 */
class VideoPlayerFragmentFactory(private val videoUrl: String) : FragmentFactory() {

    override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
        if (className == VideoPlayerFragment::class.java.name) {
            val fragment = VideoPlayerFragment.newInstance(videoUrl)
            // The presenter hands itself to the fragment through setPresenter.
            VideoPlayerPresenter(fragment)
            return fragment
        }
        return super.instantiate(classLoader, className)
    }
}
