/*
 * Turns the DraraTix SDK's boolean load result for one banner placement into a MAX ad view
 * callback, handing MAX the adapter's view on success.
 */
package com.draratix.android

import android.view.View
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener
import com.draratix.android.sdk.placement.DraraTixLoadAdListener
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Reports the result of loading the Banner for the placementId back to MAX
 */
internal class AdViewAdLoadListener(
    private val placementId: String,
    private val listener: MaxAdViewAdapterListener,
    private val adapter: DraraTixMaxAdapter
) : DraraTixLoadAdListener {
    override fun onAdLoaded(isAdAvailable: Boolean) {
        if (!isAdAvailable) {
            DraraTixLog.d("DraraTixMaxAdapter",
                "AdView failed to load for placement: $placementId")
            // Every unavailable result maps to NO_FILL, because the boolean carries no other
            // failure reason.
            listener.onAdViewAdLoadFailed(MaxAdapterError.NO_FILL)
        } else {
            DraraTixLog.d("DraraTixMaxAdapter",
                "AdView loaded for placement: $placementId")
            // The view is read from the adapter when the callback fires, so it must be set before
            // the SDK reports a load; the cast throws if it is null.
            listener.onAdViewAdLoaded(adapter.adView as View)
        }
    }
}
