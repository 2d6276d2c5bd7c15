package com.draratix.android.sdk.banner

import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Notifies the integrator of an impression if the presenter and its overlay are still available.
 */
internal class ImpressionNotifier(private val presenter: BannerNativeBridge) {

    suspend fun notifyImpression() {
        // Either reference may already be gone; the listener is notified only while both are
        // present.
        val presenterStrongRef = presenter.presenterRef.get()
        val viewModelStrongRef = presenterStrongRef?.overlay
        if (presenterStrongRef != null && viewModelStrongRef != null) {
            DraraTixLog.d("DraraTixBannerView", "onAdImpression")
            viewModelStrongRef.bannerView.listener?.onAdImpression(viewModelStrongRef.bannerView)
        }
    }
}
