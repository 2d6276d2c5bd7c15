package com.draratix.android.sdk.audio

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.draratix.android.sdk.core.js.JavaScriptEngine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Listens for changes in volume state through [VolumeObserver] and forwards updates to the shared listener.
 */
internal class SharedAudioManager(
    private val applicationContext: Context,
    private val scope: CoroutineScope,
    private val sharedAM: VolumeChangeListener,
    jsEngine: JavaScriptEngine,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : VolumeChangeListener {

    /**
     * Lazy defers creating the observer and its AudioManager until audio is first used, and both
     * registration and unregistration use this one instance.
     */
    internal val observer: Lazy<VolumeObserver> = lazy {
        VolumeObserver(
            this,
            applicationContext,
            scope,
            defaultDispatcher,
            Handler(Looper.getMainLooper())
        )
    }

    init {
        // The listener registers itself with the engine in its own init, so no reference is kept
        // here.
        NativeAudioListener(jsEngine, this)
    }

    /**
     * Fires when device volume changes.
     *
     * @param volume [VolumeState] the updated audio volume.
     */
    override fun onVolumeChange(volume: VolumeState) {
        sharedAM.onVolumeChange(volume)
    }

    /**
     * Registers the audio volume observer for ad volume tracking.
     */
    internal fun addVolumeChangeListener() {
        // Initialize audio manager only when needed.
        applicationContext.contentResolver.registerContentObserver(
            Settings.System.CONTENT_URI,
            true,
            observer.value
        )
    }

    /**
     * Unregisters the audio volume observer.
     */
    internal fun removeVolumeChangeListener() {
        applicationContext.contentResolver.unregisterContentObserver(observer.value)
    }

    /**
     * Gets the current stream's volume as a fraction of its maximum.
     */
    internal fun getVolume(): Double {
        return with(observer.value) {
            // Example: current 7 and max 15 give about 0.467; a failed read of max yields 1,
            // avoiding division by zero.
            audioManager.getCurrentStreamVolume().toDouble() / audioManager.getMaxStreamVolume()
        }
    }
}
