package com.draratix.android.sdk.banner

import androidx.annotation.Keep

import com.draratix.android.sdk.core.DraraTixErrors

/**
 * Defines callbacks for message communication between
 * the DraraTix Banner Ad SDK and the publisher's classes.
 * */
@Keep
interface DraraTixBannerListener {

    /**
     * Method is called when a banner ad has been loaded successfully.
     * @param [ad] [DraraTixBannerView] base banner object.
     * */
    fun onAdLoaded(ad: DraraTixBannerView)

    /**
     * Called instead of onAdLoaded, and the error gives the cause of the failure.
     */
    fun onAdFailedToLoad(ad: DraraTixBannerView, error: DraraTixErrors)

    /**
     * Each callback receives the banner view it concerns.
     */
    fun onAdClicked(ad: DraraTixBannerView)

    fun onAdOpened(ad: DraraTixBannerView)

    fun onAdClosed(ad: DraraTixBannerView)

    fun onAdLeftApplication(ad: DraraTixBannerView)
}
