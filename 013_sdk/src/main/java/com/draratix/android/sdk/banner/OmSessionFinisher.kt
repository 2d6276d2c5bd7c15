/*
 * Ends the banner's measurement session when the presenter and its overlay are still reachable;
 * otherwise the call does nothing.
 */
package com.draratix.android.sdk.banner

import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Finishes the OMSDK session of the banner view.
 */
internal class OmSessionFinisher(private val presenter: BannerNativeBridge) {

    suspend fun finish() {
        val presenterStrongRef = presenter.presenterRef.get()
        val viewModelStrongRef = presenterStrongRef?.overlay
        if (presenterStrongRef != null && viewModelStrongRef != null) {
            DraraTixLog.d("DraraTixBannerView", "finishOMSession ")
            viewModelStrongRef.bannerView.omSession?.run {
                adSession?.finish()
                // Nulling both fields makes a later call a no-op instead of finishing the session
                // twice.
                adSession = null
            }
            viewModelStrongRef.bannerView.omSession = null
        }
    }
}
