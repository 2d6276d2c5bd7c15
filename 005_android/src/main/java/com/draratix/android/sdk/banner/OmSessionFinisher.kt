/*
 * Ends the banner's OM ad session and drops the view's reference to it, the same steps
 * BannerAdView.destroy takes, but does nothing once the banner reference or its view holder is
 * gone.
 */
package com.draratix.android.sdk.banner

import com.draratix.android.sdk.utility.DraraTixLog

/**
 * A task that finishes the OM session.
 */
internal class OmSessionFinisher(private val presenter: BannerNativeInterfaceImpl) {
    fun finishOmSession() {
        val bannerState = presenter.bannerViewRef.get()
        val viewHolder = bannerState?.viewHolder

        if (bannerState != null && viewHolder != null) {
            DraraTixLog.d("DraraTixBannerView", "finishOMSession ")
            viewHolder.view.omSession?.let { omSession ->
                omSession.adSession?.finish()
                omSession.adSession = null
            }
            // A second call finds no session here and finishes nothing.
            viewHolder.view.omSession = null
        }
    }
}
