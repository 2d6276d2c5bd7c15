package com.draratix.android.sdk.banner

import android.content.Context
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.overlay.DraraTixOverlayAdapter
import com.draratix.android.sdk.overlay.OverlayController
import kotlinx.coroutines.launch

/**
 * Class designed to supply an implementation of the [OverlayController]
 * to the banner view instance.
 */
internal class BannerAdView(context: Context, val view: DraraTixBannerView) : OverlayController {

    // Initialize the overlay controller
    val overlayController = DraraTixOverlayAdapter(6, context).apply {
        // Wires the banner's overlay listener into the adapter so overlay events reach the banner
        // view.
        bannerAd = view._overlayAdapterListener
    }

    override fun storePicture(imageUrl: String) {
        // Runs in the view's coroutine scope, so storing is not awaited and stops if that scope is
        // cancelled.
        view.launch {
            overlayController.runBrowserTask(imageUrl)
        }
    }

    override fun onOverlayDismissed() {
        // Clears the presented flag so a later overlay can be shown again.
        overlayController.overlayPresented = false
    }

    override fun draraTixBrowserClosed() {
        overlayController.draraTixBrowserClosed()
    }

    override fun showDraraTixBrowser(imageUrl: String) {
        overlayController.showDraraTixBrowser(imageUrl)
    }

    override fun showPlatformBrowser(imageUrl: String) {
        overlayController.showPlatformBrowser(imageUrl)
    }

    override suspend fun runBrowserTask(imageUrl: String) {
        overlayController.runBrowserTask(imageUrl)
    }

    /**
     * The signature must stay unchanged because the annotation marks it as one kept as-is.
     */
    @RetainMethodSignature
    override fun openShareSheet(data: String) {
        overlayController.openShareSheet(data)
    }

    @RetainMethodSignature
    override fun createCalendarEvent(event: String) {
        overlayController.createCalendarEvent(event)
    }

    @RetainMethodSignature
    override fun showToast(toastTypeCode: Int) {
        overlayController.showToast(toastTypeCode)
    }

    @RetainMethodSignature
    override fun openOutsideApplication(url: String) {
        overlayController.openOutsideApplication(url)
    }
}
