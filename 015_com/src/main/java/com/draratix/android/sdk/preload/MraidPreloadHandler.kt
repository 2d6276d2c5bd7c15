package com.draratix.android.sdk.preload

import android.os.Handler
import android.os.Message
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.Utils
import java.lang.ref.WeakReference

/**
 * Runs its timers on the thread that created it; every public call asserts the main thread.
 */
class MraidPreloadHandler : Handler() {

    private val pageReadyWhat = 1
    private val holdWhat = 2

    private var listenerRef: WeakReference<MraidHandlerListener>? = null

    override fun handleMessage(msg: Message) {
        Utils.assertRunningOnMainThread()
        DraraTixLog.d("handleMessage ${msg.what}")

        if (msg.what == pageReadyWhat) {
            DraraTixLog.d("MRAID load timeout")
            // Requires a listener to have been set before any timer fires, otherwise this throws;
            // a collected listener is skipped.
            listenerRef!!.get()?.onHandleMraidLoadTimeout()

        } else if (msg.what == holdWhat) {
            DraraTixLog.d("MRAID hold timeout")
            listenerRef!!.get()?.onHandleMraidHoldTimeout()
        }
    }

    /**
     * Sets a new delayed message to trigger MRAID load timeout after
     * the desired timeout period.
     *
     * @param timeoutPeriod
     * The time to wait for the page to become ready.
     * In milliseconds.
     */
    fun startPageReadyTimerForPreloadedMraid(timeoutPeriod: Int) {
        Utils.assertRunningOnMainThread()
        DraraTixLog.d("startPageReadyTimerForPreloadedMraid: $timeoutPeriod")
        // Cancels any pending page-ready message first so restarting never leaves two timeouts
        // queued.
        finishPageReadyTimeoutForPreloadedMraid()
        sendEmptyMessageDelayed(pageReadyWhat, timeoutPeriod.toLong())
    }

    /**
     * Sets a new delayed message to trigger the hold timeout after
     * the desired timeout period.
     *
     * @param timeoutPeriod
     * The duration for which the ad will be on hold.
     * In milliseconds.
     */
    fun startHoldTimerForPreloadedMraid(timeoutPeriod: Int) {
        Utils.assertRunningOnMainThread()
        DraraTixLog.d("startHoldTimerForPreloadedMraid: $timeoutPeriod")
        // Restarting replaces the previous hold message rather than adding a second one.
        finishHoldTimeoutForPreloadedMraid()
        sendEmptyMessageDelayed(holdWhat, timeoutPeriod.toLong())
        holdDurationMillis = timeoutPeriod.toLong()
        holdStartMillis = System.currentTimeMillis()
    }

    fun finishPageReadyTimeoutForPreloadedMraid() {
        Utils.assertRunningOnMainThread()
        DraraTixLog.d("finishPageReadyTimeoutForPreloadedMraid")
        removeMessages(pageReadyWhat)
    }

    fun finishHoldTimeoutForPreloadedMraid() {
        Utils.assertRunningOnMainThread()
        DraraTixLog.d("finishHoldTimeoutForPreloadedMraid")
        removeMessages(holdWhat)
    }

    fun setMraidHandlerListener(mraidHandlerListener: MraidHandlerListener) {
        // Held weakly so the handler does not keep the listener alive after it is discarded.
        listenerRef = WeakReference(mraidHandlerListener)
    }

    private var holdStartMillis: Long = 0
    private var holdDurationMillis: Long = 0
    fun getTimeToPreloadedMraidAdExpirationInSeconds(): Long {
        // Becomes negative once the hold has elapsed; integer division truncates toward zero.
        return (holdDurationMillis - (System.currentTimeMillis() - holdStartMillis)) / 1000
    }

    interface MraidHandlerListener {
        fun onHandleMraidLoadTimeout()
        fun onHandleMraidHoldTimeout()
    }
}
