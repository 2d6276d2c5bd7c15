/*
 * Creates a new BannerAdapter for the same banner view each time it is invoked.
 */
package com.draratix.android.sdk.banner

class BannerViewFactory(private val view: DraraTixBannerView): () -> BannerAdapter {
    override fun invoke() = BannerAdapter(view)

}
