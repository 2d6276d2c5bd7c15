package com.draratix.android.sdk.banner

import android.content.Context
import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.overlay.OverlayAdapter
import com.draratix.android.sdk.overlay.OverlayController
import com.draratix.android.sdk.utility.DraraTixLog
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.launch

/**
 * Class designed to supply an implementation of the [OverlayController]
 * to the banner view instance.
 */
internal class BannerAdView(context: Context, val view: DraraTixBannerView) : OverlayController {

    // Initialize the overlay controller
    val overlayController = OverlayAdapter(context).apply {
        // Wires the banner's overlay listener into the adapter so overlay events reach the banner
        // view.
        bannerListener = view._overlayAdapterListener
    }

    override fun storePicture(imageUrl: String) {
        // Runs in the view's coroutine scope, so storing is not awaited and stops if that scope is
        // cancelled.
        view.launch {
            suspendCoroutineUninterceptedOrReturn<Any?> { overlayController.resolveUrl(imageUrl, it) }
        }
    }

    override fun onOverlayDismissed() {
        // Clears the presented flag so a later overlay can be shown again.
        overlayController.presented = false
    }

    override fun draraTixBrowserClosed() {
        overlayController.draraTixBrowserClosed()
    }

    override fun showDraraTixBrowser(viewModelIdentifier: String) {
        overlayController.showDraraTixBrowser(viewModelIdentifier)
    }

    override fun showPlatformBrowser(url: String) {
        overlayController.showPlatformBrowser(url)
    }

    override fun runBrowserTask(url: String, continuation: Continuation<Any?>): Any? =
        overlayController.resolveUrl(url, continuation)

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
    override fun showToast(resourceId: Int) {
        overlayController.showToast(resourceId)
    }

    @RetainMethodSignature
    override fun openOutsideApplication(url: String) {
        overlayController.openOutsideApplication(url)
    }

    /**
     * Tears the banner down: finishes the OM
     * session, drops the listener, removes the view model from the script and detaches the
     * presenter from this holder (so its tasks do nothing), stops visibility tracking, and
     * restarts the web view after a short delay.
     */
    fun destroy() {
        DraraTixLog.d("DraraTixBannerView", "finishOMSession ")
        view.omSession?.let { omSession ->
            omSession.adSession?.finish()
            omSession.adSession = null
        }
        view.omSession = null

        view.listener = null
        (view.presenter as BannerPresenterImpl?)?.let { presenter ->
            presenter.viewModel.destroy()
            presenter.viewHolder = null
        }

        view.visibilityTracker.stopTracking()

        view.launch { DelayedWebViewStarter(view).start() }
    }
}
