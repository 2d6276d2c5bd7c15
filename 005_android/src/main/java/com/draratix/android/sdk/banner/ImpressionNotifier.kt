package com.draratix.android.sdk.banner

import com.draratix.android.sdk.utility.DraraTixLog

/**
 * A task that notifies the consumer that an impression has happened.
 */
internal class ImpressionNotifier(private val presenter: BannerNativeInterfaceImpl) {
    fun notifyImpression() {
        val bannerState = presenter.bannerViewRef.get()
        val viewHolder = bannerState?.viewHolder

        // Nothing is logged or reported if the banner state has been collected or no view holder
        // is attached.
        if (bannerState != null && viewHolder != null) {
            DraraTixLog.d("DraraTixBannerView", "onAdImpression")
            viewHolder.view.listener?.onAdImpression(viewHolder.view)
        }
    }
}
