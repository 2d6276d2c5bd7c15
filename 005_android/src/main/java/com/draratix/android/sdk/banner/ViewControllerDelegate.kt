package com.draratix.android.sdk.banner

/**
 * Reports what the visibility tracker measured of the banner view to the banner's view model.
 */
internal class ViewControllerDelegate(private val view: DraraTixBannerView) {

    fun onVisibilityChanged(
        isShown: Boolean,
        visibleHeight: Int,
        visibleWidth: Int,
        measuredHeight: Int,
        measuredWidth: Int,
        fullyVisible: Boolean,
        partiallyVisible: Boolean,
        notVisible: Boolean,
        onScreenX: Int,
        onScreenY: Int,
        alpha: Float,
        parentsVisible: Boolean
    ) {
        (view.presenter as BannerPresenterImpl?)?.viewModel?.sendVisibleEvent(
            isShown, visibleHeight, visibleWidth, measuredHeight, measuredWidth, fullyVisible,
            partiallyVisible, notVisible, onScreenX, onScreenY, alpha, parentsVisible
        )
    }
}
