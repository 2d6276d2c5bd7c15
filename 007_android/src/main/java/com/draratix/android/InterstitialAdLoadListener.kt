/*
 * Turns the DraraTix SDK's boolean load result for one interstitial placement into the matching
 * MAX interstitial success or failure callback, logging the placement either way.
 */
package com.draratix.android

import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.draratix.android.sdk.placement.DraraTixLoadAdListener
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Reports the result of loading the Interstitial for the placementId back to MAX
 */
internal class InterstitialAdLoadListener(private val placementId: String, private val listener: MaxInterstitialAdapterListener) : DraraTixLoadAdListener {

    override fun onAdLoaded(isAdAvailable: Boolean) {
        if (!isAdAvailable) {
            DraraTixLog.d("DraraTixMaxAdapter",
                "Interstitial failed to load for placement: $placementId")
            // Every unavailable result maps to NO_FILL, since the boolean carries no other failure
            // reason.
            listener.onInterstitialAdLoadFailed(MaxAdapterError.NO_FILL)
        } else {
            DraraTixLog.d("DraraTixMaxAdapter",
                "Interstitial ad loaded for placement: $placementId")
            // No ad object is passed; MAX is only told the placement is ready to show.
            listener.onInterstitialAdLoaded()
        }
    }
}
