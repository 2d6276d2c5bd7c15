package com.draratix.android.sdk.banner

import androidx.annotation.Keep

/**
 * A DraraTix banner ad.
 * */
@Keep
interface DraraTixBannerAd {

    /**
     * Listener for the banner ad.
     * */
    var listener: DraraTixBannerListener?

    /**
     * The placement that this banner is associated with.
     * */
    var placementName: String

    /**
     * The size of the banner ad.
     * */
    var adSize: DraraTixBannerSize?

    /**
     * Loads the banner ad.
     * */
    fun loadAd()

    /**
     * Destroys the banner ad.
     * */
    fun destroy()
}
