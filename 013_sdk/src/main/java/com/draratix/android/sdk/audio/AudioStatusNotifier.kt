package com.draratix.android.sdk.audio

import com.draratix.android.sdk.core.js.JavaScriptEngine

/**
 * Listens for audio events and notifies JavaScript about audio related updates.
 */
internal class AudioStatusNotifier(
    private val jsEngine: JavaScriptEngine
) : VolumeChangeListener {
    /**
     * Fires when device volume changes.
     *
     * @param volume [VolumeState] the updated audio volume.
     */
    override fun onVolumeChange(volume: VolumeState) {
        // The volume level is interpolated directly into the script text, so it must render as a
        // valid JavaScript literal.
        with(jsEngine) {
            evaluate("HYPRAudioStatusManager.onVolumeChange(${volume.getVolumeLevel()});")
        }
    }
}
