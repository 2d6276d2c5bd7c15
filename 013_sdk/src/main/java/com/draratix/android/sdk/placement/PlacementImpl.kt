/*
 * Wraps one named placement of a given type and forwards loading, availability checks and showing
 * to a replaceable PlacementLoader. Callback-style loads wrap the listener in
 * LoadAdListenerAdapter, run the delegate's suspending load in a coroutine on this class's main
 * scope, then pass the Boolean result to the adapter. The suspending overloads reuse those
 * callback overloads through suspendCoroutine and BooleanResumeAdapter, and wrap the resumed value
 * in DraraTixLoadAdResult. An INVALID type is handled locally for the plain load and for showing,
 * without calling the delegate.
 */
package com.draratix.android.sdk.placement

import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.utility.DraraTixLog
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The DraraTix [Placement] implementation.
 *
 * @param placementDelegate The [PlacementLoader] to delegate loading and showing of ads to.
 * @param type The [PlacementType] for this [Placement]
 * @param name The [String] name for this [Placement]
 */
class PlacementImpl(
    internal var placementDelegate: PlacementLoader,
    override var type: PlacementType,
    override val name: String
) : Placement, CoroutineScope {
    /**
     * MainScope's context pairs a SupervisorJob with the main dispatcher, so every launch here
     * starts on the main thread.
     */
    override val coroutineContext = MainScope().coroutineContext

    internal var placementExpiryListener: DraraTixPlacementExpiryListener? = null
    internal var showListener: DraraTixShowListener? = null

    override fun setPlacementExpiryListener(placementExpiryListener: DraraTixPlacementExpiryListener?) {
        this.placementExpiryListener = placementExpiryListener
    }

    override fun loadAd(listener: DraraTixLoadAdListener) {
        val loadAdListener = LoadAdListenerAdapter(listener)

        // An invalid placement reports failure synchronously on the caller's thread, without
        // launching a coroutine.
        if (type == PlacementType.INVALID) {
            DraraTixLog.e(
                "PlacementImpl",
                "loadAd was called on an invalid placement!"
            )

            loadAdListener(false)
        } else {
            launch {
                loadAdListener(placementDelegate.loadAd(name))
            }
        }
    }

    /**
     * This overload has no INVALID check, so the bid response always reaches the delegate.
     */
    override fun loadAd(bidResponse: String, listener: DraraTixLoadAdListener) {
        val loadAdListener = LoadAdListenerAdapter(listener)

        launch {
            loadAdListener(placementDelegate.loadAd(bidResponse, name))
        }
    }

    /**
     * The continuation becomes the listener through BooleanResumeAdapter, so this call suspends
     * until that adapter is called back.
     */
    override suspend fun loadAd(): DraraTixLoadAdResult = DraraTixLoadAdResult(suspendCoroutine {
        loadAd(BooleanResumeAdapter(it))
    })

    override suspend fun loadAd(placementBidResponse: String) : DraraTixLoadAdResult = DraraTixLoadAdResult(suspendCoroutine {
        loadAd(placementBidResponse, BooleanResumeAdapter(it))
    })

    override fun isAdAvailable(): Boolean {
        return placementDelegate.isAdAvailable(name)
    }

    override fun showAd(listener: DraraTixShowListener) {
        if (type == PlacementType.INVALID) {
            DraraTixLog.e("PlacementImpl", "showAd called on an invalid placement!")
            // For an invalid placement the listener gets started, then a PLACEMENT_DOES_NOT_EXIST
            // display error, then closed with false, and it is not stored.
            listener.onAdStarted(this)

            listener.onAdDisplayError(
                this,
                DraraTixErrors.PLACEMENT_DOES_NOT_EXIST
            )

            listener.onAdClosed(this, false)
        } else {
            // The listener is stored before the delegate is asked to show, so it is already in
            // place if the delegate reaches it during showAd.
            showListener = listener
            placementDelegate.showAd(name)
        }
    }
}
