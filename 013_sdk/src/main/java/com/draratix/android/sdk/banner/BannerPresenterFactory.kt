/*
 * Creates a new VisibilityListener for the same banner view each time it is invoked.
 */
package com.draratix.android.sdk.banner

class BannerPresenterFactory(private val view: DraraTixBannerView): () -> VisibilityListener {
    override fun invoke() = VisibilityListener(view)
}
