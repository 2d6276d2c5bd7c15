/*
 * Creates a new BannerOverlay for the same context and banner view each time it is invoked.
 */
package com.draratix.android.sdk.banner

import android.content.Context

class BannerOverlayFactory(
    private val context: Context,
    private val view: DraraTixBannerView
) : () -> BannerOverlay {
    override fun invoke() = BannerOverlay(context, view)
}
