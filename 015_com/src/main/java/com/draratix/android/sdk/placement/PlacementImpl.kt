package com.draratix.android.sdk.placement

import com.draratix.android.sdk.bidding.BiddingDelegate
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * For internal use only.
 *
 * A simple representation of a placement. Public only through the [Placement] interface;
 * should only be constructed by [PlacementRegistryImpl].
 */
internal class PlacementImpl(
    placementDelegate: PlacementDelegate,
    id: Long,
    override var type: PlacementType,
    override val name: String
) : Placement {

    interface PlacementDelegate : BiddingDelegate {
        fun showAd2(placementName: String)
        fun loadAd2(placementName: String)
        fun isAdAvailable2(placementName: String): Boolean
    }

    /**
     * Mutable so loadPlacement can swap in a real delegate when a stub is upgraded.
     */
    var delegate = placementDelegate

    var listener: PlacementListener? = null

    override fun setPlacementListener(listener: PlacementListener?): Placement {
        this.listener = listener
        return this
    }

    /**
     * Loads an ad through the delegate, or reports no ad for an invalid placement.
     */
    override fun loadAd() {
        // INVALID placements never reach the delegate; the listener hears onAdNotAvailable at
        // once.
        if (type != PlacementType.INVALID) {
            delegate.loadAd2(name)
        } else {
            DraraTixLog.e("loadAd was called on an invalid placement!")
            listener?.onAdNotAvailable(this)
        }
    }

    /**
     * Shows an ad through the delegate, or reports a display error for an invalid placement.
     */
    override fun showAd() {
        if (type != PlacementType.INVALID) {
            delegate.showAd2(name)
        } else {
            DraraTixLog.e("showAd called on an invalid placement!")
            // Sends the same started, error, closed sequence a real show would, so listeners can
            // always rely on a close.
            listener?.onAdStarted(this)
            listener?.onAdDisplayError(this, DraraTixErrors.PLACEMENT_DOES_NOT_EXIST)
            listener?.onAdClosed(this, false)
        }
    }

    /**
     * Checks ad availability through the delegate.
     */
    override fun isAdAvailable(): Boolean {
        // Not guarded by type; an INVALID stub's no-op delegate answers false.
        return delegate.isAdAvailable2(name)
    }

    /**
     * Loads an ad with the given bid response through the delegate.
     */
    override fun loadAdWithBidResponse(bidResponse: String): Boolean {
        return delegate.loadAdWithBidResponse2(name, bidResponse)
    }
}
