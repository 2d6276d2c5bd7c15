/*
 * Reports the music stream's volume to the shared audio manager whenever this content observer
 * fires, and throttles bursts of changes. A change at least 150 ms after the last accepted one is
 * sent at once. Quicker changes replace a single pending debounced report that is sent 200 ms
 * later. Each report copies the max volume captured at construction and fills in a freshly read
 * current level.
 */
package com.draratix.android.sdk.audio

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.os.RemoteException
import androidx.core.content.ContextCompat
import com.draratix.android.sdk.utility.DraraTixLog
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Observes device volume changes.
 */
internal class VolumeObserver(
    private val sharedAudioManager: SharedAudioManager,
    private val context: Context,
    private val scope: CoroutineScope,
    private val defaultDispatcher: CoroutineDispatcher,
    handler: Handler
) : ContentObserver(handler) {
    /**
     * Time of the last change that was reported immediately; starting at zero lets the first
     * change pass the throttle.
     */
    private val lastChangeTime = AtomicLong(0L)
    private val throttleIntervalMs = 150L
    /**
     * At 200 ms, the debounced report lands after the current throttle window has closed.
     */
    private val debounceDelayMs = throttleIntervalMs + 50
    private var debounceJob: Job? = null

    internal val audioManager: AudioManager by lazy {
        ContextCompat.getSystemService(context, AudioManager::class.java)!!
    }

    /**
     * The max is read only once, here, and reading it forces the lazy audioManager during
     * construction.
     */
    private val volumeState = VolumeState(
        current = audioManager.getCurrentStreamVolume(),
        max = audioManager.getMaxStreamVolume()
    )

    internal fun AudioManager.getCurrentStreamVolume(): Int {
        return try {
            getStreamVolume(AudioManager.STREAM_MUSIC)
        } catch (e: RemoteException) {
            DraraTixLog.e("DraraTixAudioManager", "There was an error getting the current volume.")
            0
        }
    }

    internal fun AudioManager.getMaxStreamVolume(): Int {
        return try {
            getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        } catch (e: RemoteException) {
            DraraTixLog.e("DraraTixAudioManager", "There was an error getting stream's max volume.")
            // Falling back to 1 keeps the max nonzero, so a failed read does not make getVolume
            // divide by zero.
            1
        }
    }

    // Muting is not tracked; only the music stream is observed.
    internal fun isMuted(): Boolean = false

    internal fun getAudioCategory(): String = "STREAM_MUSIC"

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        val currentTime = System.currentTimeMillis()

        if (currentTime - lastChangeTime.get() >= throttleIntervalMs) {
            lastChangeTime.set(currentTime)
            scope.launch(defaultDispatcher) {
                DraraTixLog.d("DraraTixAudioManager", "Volume change processed via throttle")
                sharedAudioManager.onVolumeChange(volumeState.copy(current = audioManager.getCurrentStreamVolume()))
            }
        } else {
            DraraTixLog.d("DraraTixAudioManager", "Volume change ignored by throttle, scheduling debounce")
            // Cancelling the pending job means a run of quick changes yields one report, sent 200
            // ms after the last change.
            debounceJob?.cancel()
            debounceJob = scope.launch(defaultDispatcher) {
                delay(debounceDelayMs)
                DraraTixLog.d("DraraTixAudioManager", "Volume change processed via debounce")
                sharedAudioManager.onVolumeChange(volumeState.copy(current = audioManager.getCurrentStreamVolume()))
            }
        }
    }
}
