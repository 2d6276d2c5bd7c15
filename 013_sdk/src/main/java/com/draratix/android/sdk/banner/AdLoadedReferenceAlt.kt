package com.draratix.android.sdk.banner

import com.draratix.android.sdk.placement.DraraTixLoadAdListener

/**
 * Convenience wrapper for the [DraraTixLoadAdListener.onAdLoaded] callback.
 */
class AdLoadedReferenceAlt(private val listener: DraraTixLoadAdListener): (Boolean) -> Unit {
    /**
     * Forwards the flag to the listener unchanged.
     */
    override fun invoke(p1: Boolean) {
        listener.onAdLoaded(p1)
    }
}
