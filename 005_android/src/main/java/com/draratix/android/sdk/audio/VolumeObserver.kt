/*
 * Watches system setting changes and pushes the music stream volume, as a fraction of its maximum,
 * into the script engine. onChange combines a throttle and a debounce. A change at least 150 ms
 * after the last immediate publish is sent at once on the given dispatcher. Closer changes replace
 * a single pending delayed publish. The maximum volume is read once at construction and reused for
 * every update.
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

internal class VolumeObserver(
    private val bridge: AudioModule,
    private val context: Context,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    handler: Handler,
) : ContentObserver(handler) {
    /**
     * Time of the last immediate publish; starting at 0 lets the first change pass the throttle.
     */
    private val lastChangeTime = AtomicLong(0)
    private var debounceJob: Job? = null

    // Minimum time between two changes that are processed immediately
    private val throttleWindowMs = 150L
    // How long to wait for the volume to stabilize before the final update
    private val debounceDelayMs = 200L
    private val audioManager: AudioManager by lazy { resolveAudioManager() }
    /**
     * Must stay below audioManager: initializers run in declaration order, and this one reads both
     * volumes through it.
     */
    private val volumeInfo = VolumeState(readCurrentVolume(), readMaxVolume(), 0)

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        val currentTime = System.currentTimeMillis()

        val timeSinceLastChange = currentTime - lastChangeTime.get()

        // Example: a publish at t=0 and a change at t=100 schedules a publish for t=300, while a
        // change at t=160 publishes at once since 160 ≥ 150.
        if (timeSinceLastChange >= throttleWindowMs) {
            lastChangeTime.set(currentTime)
            scope.launch(dispatcher) {
                DraraTixLog.d("DraraTixAudioManager", "Volume change processed via throttle")
                publishVolume()
            }
        } else {
            DraraTixLog.d("DraraTixAudioManager", "Volume change ignored by throttle, scheduling debounce")
            // Only the latest close change survives. lastChangeTime is not updated here, so the
            // window stays anchored to the last immediate publish.
            debounceJob?.cancel()
            debounceJob = scope.launch(dispatcher) {
                delay(debounceDelayMs)
                DraraTixLog.d("DraraTixAudioManager", "Volume change processed via debounce")
                publishVolume()
            }
        }
    }

    // Reports the current volume as a fraction of the stream's max volume
    private fun publishVolume() {
        val statusPublisher = bridge.statusPublisher
        val volume = readCurrentVolume()
        // Example: level 7 of a maximum of 15 sends 7/15, about 0.47.
        statusPublisher.jsEngine.evaluate("HYPRAudioStatusManager.onVolumeChange(${volume.toFloat() / volumeInfo.maxVolume});")
    }

    private fun readCurrentVolume(): Int =
        try {
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        } catch (e: RemoteException) {
            DraraTixLog.e("DraraTixAudioManager", "There was an error getting the current volume.")
            0
        }

    private fun readMaxVolume(): Int =
        try {
            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        } catch (e: RemoteException) {
            DraraTixLog.e("DraraTixAudioManager", "There was an error getting stream's max volume.")
            // The fallback of 1 keeps the divisor in publishVolume nonzero.
            1
        }

    companion object {
        private fun VolumeObserver.resolveAudioManager(): AudioManager =
            ContextCompat.getSystemService(context, AudioManager::class.java)!!
    }
}
