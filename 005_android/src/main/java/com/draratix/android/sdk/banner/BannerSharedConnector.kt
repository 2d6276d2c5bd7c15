package com.draratix.android.sdk.banner

import android.view.View
import com.draratix.android.sdk.presentation.ViewModelBridge
import kotlinx.coroutines.CoroutineScope

/**
 * The banner's view model in the script, reached through its [ViewModelBridge]: the native side
 * publishes the banner's events to it (load, container size and visibility, parent view, visible
 * area) and exposes the banner's native object to it.
 * Written from its callers (DraraTixBannerView, BannerPresenterImpl, ViewControllerDelegate).
 */
internal class BannerSharedConnector(private val eventPublisher: ViewModelBridge) {

    /** The view model's identifier, as the script returned it from bindBannerViewModel. */
    val id: String
        get() = eventPublisher.viewModelName

    fun bindNativeObject(nativeObject: CoroutineScope) {
        eventPublisher.setPresenter2(nativeObject)
    }

    fun loadAd(definedSize: DraraTixBannerSize, actualWidth: Float, actualHeight: Float, bidResponse: String?) {
        eventPublisher.publishEvent(
            "loadAd",
            mapOf(
                "definedSize" to definedSize.toMap(),
                "actualSize" to mapOf("width" to actualWidth, "height" to actualHeight),
                "bidResponse" to bidResponse
            )
        )
    }

    fun setContainerSize(width: Float, height: Float) {
        eventPublisher.publishEvent("containerSizeChange", mapOf("width" to width, "height" to height))
    }

    fun setContainerVisibility(visibility: Int) {
        eventPublisher.publishEvent("containerVisibleChange", mapOf("visible" to (visibility == View.VISIBLE)))
    }

    fun setParentViewVisible(visible: Boolean) {
        eventPublisher.publishEvent("onParentViewChangeEvent", mapOf("parentView" to visible))
    }

    fun onVisibleEvent(
        isShown: Boolean,
        visibleHeight: Int,
        visibleWidth: Int,
        actualHeight: Int,
        actualWidth: Int,
        fullyVisible: Boolean,
        partiallyVisible: Boolean,
        fullyOffscreen: Boolean,
        onScreenX: Int,
        onScreenY: Int,
        alpha: Float,
        parentAlphaPassesThreshold: Boolean
    ) {
        eventPublisher.publishEvent(
            "onVisibleEvent",
            mapOf(
                "isShown" to isShown,
                "visibleHeight" to visibleHeight,
                "visibleWidth" to visibleWidth,
                "actualHeight" to actualHeight,
                "actualWidth" to actualWidth,
                "fullyVisible" to fullyVisible,
                "partiallyVisible" to partiallyVisible,
                "fullyOffscreen" to fullyOffscreen,
                "onScreenX" to onScreenX,
                "onScreenY" to onScreenY,
                "alpha" to alpha,
                "parentAlphaPassesThreshold" to parentAlphaPassesThreshold
            )
        )
    }

    /** Removes the view model from the script (ViewModelController.removeViewModel). */
    fun destroy() {
        eventPublisher.destroy()
    }
}
