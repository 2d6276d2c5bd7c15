/*
 * Completes the overlay banner view's pending result callback with true, then clears it so a
 * second call does nothing.
 */
package com.draratix.android.sdk.banner

internal class DestroyViewAction(private val presenter: BannerPresenter) {
    fun execute() {
        presenter.overlay?.run {
            bannerView.onDestroy()
        }
    }

    private fun BannerView.onDestroy() {
        result?.invoke(true)
        result = null
    }
}
