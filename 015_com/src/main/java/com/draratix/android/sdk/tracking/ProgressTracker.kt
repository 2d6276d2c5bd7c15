/*
 * Fans out playback and ad events to every registered TrackingDelegate, guarded by one coroutine
 * Mutex. reportProgress turns a position/duration pair into a start event, the quartile events and
 * one position event per whole second. Most dispatch methods notify once, using a boolean flag set
 * inside the lock. Delegates should be registered through addEntry before events arrive, since a
 * one-shot event is not replayed for later entries.
 */
package com.draratix.android.sdk.tracking

import java.util.Collections
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ProgressTracker : ProgressListener {
    /**
     * Taken by addEntry and by each method that notifies delegates, so additions and notifications
     * never interleave.
     */
    @JvmField
    val mutex = Mutex()

    @JvmField
    val entries: MutableList<TrackingDelegate> = Collections.synchronizedList(mutableListOf())
    /**
     * Seconds already passed to trackPosition; it grows by one entry per distinct second reported.
     */
    @JvmField
    val trackedIds: MutableSet<Long> = Collections.synchronizedSet(mutableSetOf())

    /**
     * Each flag is set inside the lock before delegates are notified, so a repeated or concurrent
     * call returns early.
     */
    @JvmField
    var startSent = false
    @JvmField
    var firstQuartileSent = false
    @JvmField
    var midpointSent = false
    @JvmField
    var thirdQuartileSent = false
    @JvmField
    var completeSent = false
    @JvmField
    var errorSent = false
    @JvmField
    var pauseSent = false
    @JvmField
    var skipSent = false
    @JvmField
    var resumeSent = false
    @JvmField
    var muteSent = false
    @JvmField
    var clickSent = false

    override suspend fun addEntry(entry: TrackingDelegate) {
        mutex.withLock {
            entries.add(entry)
        }
    }

    override suspend fun reportProgress(totalDuration: Long, currentPosition: Long) {
        mutex.withLock {
            // A zero or negative duration returns before any event, including start, so no
            // division by zero happens.
            if (totalDuration <= 0) return
            // Whole seconds played; each second is reported once.
            val CurrentId = currentPosition / 1000
            // For example, 5000 ms of 20000 ms gives 0.25.
            val progress = currentPosition / totalDuration.toFloat()

            if (!startSent) {
                startSent = true
                entries.forEach {it.trackStart()}
            }

            // The comparison is strict: at 0.25 exactly, say 5000 of 20000 ms, nothing is sent,
            // and at 5001 ms it is.
            if (!firstQuartileSent && progress > .25f) {
                firstQuartileSent = true
                entries.forEach {it.trackFirstQuartile()}
            }

            if (!midpointSent && progress > .50f) {
                midpointSent = true
                entries.forEach {it.trackMidpoint()}
            }

            if (!thirdQuartileSent && progress > .75f) {
                thirdQuartileSent = true
                entries.forEach {it.trackThirdQuartile()}
            }

            // A seek back to a second already seen sends nothing, and a jump from second 3 to 10
            // reports only 10.
            if (!trackedIds.contains(CurrentId)) {
                trackedIds.add(CurrentId)
                entries.forEach {it.trackPosition(CurrentId)}
            }
        }
    }

    /**
     * These listener calls, and dispatchExpand and dispatchView, notify no delegate.
     */
    override suspend fun dispatchReady() {}
    override suspend fun dispatchLoad() {}
    override suspend fun dispatchTimeout(delay: Long) {}

    override suspend fun dispatchError() {
        mutex.withLock {
            if (errorSent) return
            errorSent = true
            entries.forEach {it.trackError()}
        }
    }

    override suspend fun dispatchComplete() {
        mutex.withLock {
            if (completeSent) return
            completeSent = true
            entries.forEach {it.trackComplete()}
        }
    }

    override suspend fun dispatchExpand() {}

    /**
     * Close, tick and progress have no flag, so delegates are notified on every call.
     */
    override suspend fun dispatchClose() {
        mutex.withLock {
            entries.forEach {it.trackClose()}
        }
    }

    override suspend fun dispatchResume() {
        mutex.withLock {
            if (resumeSent) return
            resumeSent = true
            entries.forEach {it.trackResume()}
        }
    }

    override suspend fun dispatchVolume() {
        mutex.withLock {
            if (muteSent) return
            muteSent = true
            entries.forEach {it.trackVolume()}
        }
    }

    override suspend fun dispatchTick() {
        mutex.withLock {
            entries.forEach {it.trackTick()}
        }
    }

    override suspend fun dispatchView() {}

    override suspend fun dispatchProgress() {
        mutex.withLock {
            entries.forEach {it.trackProgress()}
        }
    }

    override suspend fun dispatchBuffer() {
        mutex.withLock {
            if (clickSent) return
            clickSent = true
            entries.forEach {it.trackBuffer()}
        }
    }

    /**
     * Skip has its own flag, so it is sent once whether or not a pause was sent before.
     */
    override suspend fun dispatchSkip() {
        mutex.withLock {
            if (skipSent) return
            skipSent = true
            entries.forEach {it.trackSkip()}
        }
    }

    override suspend fun dispatchPause() {
        mutex.withLock {
            if (pauseSent) return
            pauseSent = true
            entries.forEach {it.trackPause()}
        }
    }
}
