package com.draratix.android.sdk.placement

import androidx.annotation.Keep

/**
 * Told whether a load found an ad.
 */
@Keep
fun interface DraraTixLoadAdListener {
    fun onAdLoaded(isAdAvailable: Boolean)
}
