/*
 * Reports a click on the overlay's banner view to its listener when both the overlay and the
 * listener exist.
 */
package com.draratix.android.sdk.banner

internal class StopAdAction(private val presenter: BannerPresenter) {
    fun execute() {
        presenter.overlay?.run {
            bannerView.onAdClicked()
        }
    }

    private fun BannerView.onAdClicked() {
        listener?.onAdClicked(this)
    }
}
