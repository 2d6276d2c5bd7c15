/*
 * Turns the DraraTix SDK's boolean load result for one rewarded placement into the matching MAX
 * rewarded success or failure callback, logging the placement either way.
 */
package com.draratix.android

import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener
import com.draratix.android.sdk.placement.DraraTixLoadAdListener
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Reports the result of loading the Rewarded ad for the placementId back to MAX
 */
internal class RewardedAdLoadListener(private val placementId: String, private val listener: MaxRewardedAdapterListener) : DraraTixLoadAdListener {

    override fun onAdLoaded(isAdAvailable: Boolean) {
        if (!isAdAvailable) {
            DraraTixLog.d("DraraTixMaxAdapter",
                "Rewarded ad failed to load for placement: $placementId")
            // Every unavailable result maps to NO_FILL, since the boolean carries no other reason.
            listener.onRewardedAdLoadFailed(MaxAdapterError.NO_FILL)
        } else {
            DraraTixLog.d("DraraTixMaxAdapter",
                "Rewarded ad loaded for placement: $placementId")
            // No ad object is passed; MAX only learns the placement is ready.
            listener.onRewardedAdLoaded()
        }
    }
}
