/*
 * Wraps an OverlayAdapter built from the given context and forwards the banner's browser,
 * calendar, share, toast and URL callbacks to it. Construction wires the banner view's overlay
 * listener into the adapter, so overlay events reach the view.
 */
package com.draratix.android.sdk.banner

import android.content.Context

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.overlay.BrowserCallbacks
import com.draratix.android.sdk.overlay.OverlayAdapter

import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Adapter class that forwards the browser callbacks of a [DraraTixBannerView] to an [OverlayAdapter].
 */
class BannerOverlay(context: Context, view: DraraTixBannerView): BrowserCallbacks {
    val overlay = OverlayAdapter(context)
    val bannerView = view

    init {
        // This runs in init, so the adapter has its listener before any method of this object can
        // forward a call to it.
        overlay.bannerListener = bannerView._overlayAdapterListener
    }
    override fun release() {
        // Release only clears the adapter's presented flag; the adapter and the view stay
        // referenced.
        overlay.presented = false
    }

    override fun resolveUrl(url: String, continuation: Continuation<Any?>): Any? = overlay.resolveUrl(url, continuation)
    @RetainMethodSignature
    override fun createCalendarEvent(data: String) {
        overlay.createCalendarEvent(data)
    }
    override fun draraTixBrowserClosed() {
        overlay.draraTixBrowserClosed()
    }
    @RetainMethodSignature
    override fun openOutsideApplication(url: String) {
        overlay.openOutsideApplication(url)
    }

    @RetainMethodSignature
    override fun openShareSheet(data: String) {
        overlay.openShareSheet(data)
    }

    override fun showDraraTixBrowser(viewModelIdentifier: String) {
        overlay.showDraraTixBrowser(viewModelIdentifier)
    }

    override fun showPlatformBrowser(url: String) {
        overlay.showPlatformBrowser(url)
    }
    @RetainMethodSignature
    override fun showToast(messageId: Int) {
        overlay.showToast(messageId)
    }

    override fun storePicture(url: String) {
        bannerView.launch {
            // Runs resolveUrl in a coroutine launched on the banner view's scope and passes it the
            // raw continuation, so a suspending resolve can resume there; the result is ignored.
            suspendCoroutineUninterceptedOrReturn<Any?> { overlay.resolveUrl(url, it) }
        }
    }


}
