package com.draratix.android.sdk.placement

import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.utility.DraraTixLog

import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Represents a placement from a publisher's app.
 * Contains a name, type, and a reference to the [PlacementAdController].
 *
 * @param controller the controller that loads and shows ads for this placement
 * @param type the type of the placement, rewarded, interstitial, banner, or invalid
 * @param name the name of this placement
 */
class PlacementImpl constructor(
    var controller: PlacementAdController,
    override var type: PlacementType,
    override val name: String
): Placement, CoroutineScope by MainScope() {
    var expiryListener: DraraTixPlacementExpiryListener? = null
    var showListener: DraraTixShowListener? = null

    override fun setPlacementExpiryListener(listener: DraraTixPlacementExpiryListener?) {
        expiryListener = listener
    }

    /**
     * Suspends until the listener adapter resumes the continuation with the result.
     */
    override suspend fun loadAd(): DraraTixLoadAdResult = suspendCoroutine { continuation ->
        loadAd(ResumeLoadAdListener(continuation))
    }

    override fun loadAd(listener: DraraTixLoadAdListener) {
        val resultCallback = LoadAdResultCallback(listener)
        // INVALID placements report failure synchronously instead of launching a load.
        if (type == PlacementType.INVALID) {
            DraraTixLog.e("PlacementImpl", "loadAd was called on an invalid placement!")
            resultCallback(false)
        } else {
            launch { runLoadAd(this@PlacementImpl, resultCallback) }
        }
    }

    override suspend fun loadAd(placementUrl: String): DraraTixLoadAdResult = suspendCoroutine { continuation ->
        loadAd(placementUrl, ResumeLoadAdUrlListener(continuation))
    }

    override fun loadAd(placementUrl: String, listener: DraraTixLoadAdListener) {
        val resultCallback = LoadAdUrlResultCallback(listener)
        // Unlike the plain load, no INVALID check is made here; the controller decides the
        // outcome.
        launch { runLoadAdWithUrl(this@PlacementImpl, placementUrl, resultCallback) }
    }

    override fun isAdAvailable(): Boolean = controller.hasAd(name)

    override fun showAd(listener: DraraTixShowListener) {
        // An INVALID placement still gets the full started, error, closed sequence so callers can
        // always rely on a close event.
        if (type == PlacementType.INVALID) {
            DraraTixLog.e("PlacementImpl", "showAd called on an invalid placement!")
            listener.onAdStarted(this@PlacementImpl)
            listener.onAdDisplayError(this@PlacementImpl, DraraTixErrors.PLACEMENT_DOES_NOT_EXIST)
            listener.onAdClosed(this@PlacementImpl, false)
        } else {
            // Kept so adImpression from the controller can reach this listener later.
            showListener = listener
            controller.clearAd(name)
        }
    }
}
