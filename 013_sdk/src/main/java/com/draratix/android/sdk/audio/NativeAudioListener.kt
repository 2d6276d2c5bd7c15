package com.draratix.android.sdk.audio

import com.draratix.android.sdk.core.js.JavaScriptEngine

/**
 * Provides native-level audio listener functionality for JavaScript, and implements [AudioController] for usage
 * inside libhyprmx.
 */
internal class NativeAudioListener(
    jsEngine: JavaScriptEngine,
    private val audioManager: SharedAudioManager
) : AudioController {

    /**
     * Registering in init exposes this instance to JavaScript as HYPRNativeAudioListener as soon
     * as it is constructed, so JavaScript can call these methods before any other setup.
     */
    init {
        jsEngine.setGlobalObject("HYPRNativeAudioListener", this)
    }

    /**
     * Starts or stops observing device volume changes.
     */
    override fun setActive(audioIsActive: Boolean, iduration: Long) {
        // The duration argument is not used; only the flag decides whether the observer is
        // registered.
        if (audioIsActive) {
            audioManager.addVolumeChangeListener()
        } else {
            audioManager.removeVolumeChangeListener()
        }
    }

    override fun getVolume(): Double = audioManager.getVolume()

    override fun getIsMuted() = audioManager.observer.value.isMuted()
    override fun startAudioSession(): String? = null
    override fun getAudioCategory() = audioManager.observer.value.getAudioCategory()
}
