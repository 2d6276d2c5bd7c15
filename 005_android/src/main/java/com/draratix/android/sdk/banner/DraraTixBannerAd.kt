package com.draratix.android.sdk.banner

import androidx.annotation.Keep
import com.draratix.android.sdk.placement.DraraTixLoadAdListener

/**
 * The public surface of a DraraTix banner: what [DraraTixBannerView] offers a host app.
 */
@Keep
interface DraraTixBannerAd {

    var listener: DraraTixBannerListener?

    var placementName: String

    var adSize: DraraTixBannerSize?

    fun loadAd(listener: DraraTixLoadAdListener)

    fun loadAd(bidResponse: String, listener: DraraTixLoadAdListener)

    suspend fun loadAd(bidResponse: String): Boolean

    suspend fun loadAd(): Boolean

    fun destroy()
}
