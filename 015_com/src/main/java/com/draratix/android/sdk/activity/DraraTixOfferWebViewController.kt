/*
 * Specializes the full-screen web-view ad controller for offerwall ads. Every collaborator given
 * to the constructor goes straight to the base class, and only the page-ready callback is
 * overridden. The base constructor takes assert and scope before pageReadyTimer, so the argument
 * order there differs from this constructor's own parameter order. When adding or reordering
 * parameters, match them by name rather than by position.
 */
package com.draratix.android.sdk.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.sdk.analytics.ClientErrorControllerIf
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.presentation.ActivityResultListener
import internal.sdk.impl.core.activity.CustomEvents
import com.draratix.android.sdk.api.data.AdUnit as AdCacheItem
import com.draratix.android.sdk.utility.Resettable as InternetConnectionDialog
import com.draratix.android.sdk.network.NetworkConnectionMonitor
import com.draratix.android.sdk.powersavemode.PowerSaveObserver as PowerSaveMode
import com.draratix.android.sdk.presentation.PresentationController
import com.draratix.android.sdk.analytics.AdProgressTracker as AdProgressTracking
import internal.sdk.impl.core.webview.AdWebViewClient
import internal.sdk.impl.core.webview.PageReadyTimerIf
import com.draratix.android.sdk.webview.DraraTixWebView as WebController
import kotlinx.coroutines.CoroutineScope

/**
 * [DraraTixBaseViewController] implementation for offerwall ads.
 */
internal open class DraraTixOfferWebViewController(
    activity: AppCompatActivity,
    parameters: Bundle?,
    ad: AdCacheItem,
    draraTixBaseViewControllerListener: DraraTixBaseViewController.Listener,
    webView: WebController,
    draraTixWebViewClient: AdWebViewClient,
    clientErrorController: ClientErrorControllerIf,
    activityResultListener: ActivityResultListener,
    closeButtonDelay: Long,
    catalogFrameParams: String,
    presentationController: PresentationController?,
    powerSaveMode: PowerSaveMode,
    adProgressTracking: AdProgressTracking,
    pageReadyTimer: PageReadyTimerIf,
    assert: ThreadAssert,
    scope: CoroutineScope,
    webViewPresentationCustomEventController: CustomEvents,
    networkConnectionMonitor: NetworkConnectionMonitor,
    internetConnectionDialog: InternetConnectionDialog
) : DraraTixBaseFullScreenWebViewController(
    activity,
    parameters,
    ad,
    draraTixBaseViewControllerListener,
    webView,
    draraTixWebViewClient,
    clientErrorController,
    activityResultListener,
    closeButtonDelay,
    catalogFrameParams,
    presentationController,
    powerSaveMode,
    adProgressTracking,
    assert,
    scope,
    pageReadyTimer,
    webViewPresentationCustomEventController,
    networkConnectionMonitor,
    internetConnectionDialog
) {

    /**
     * @suppress
     */
    public override fun pageReady() {
        // The base page-ready handling always runs first, so the presentation checks after it read
        // presentationController and isPresented() only once that call has returned. Any state the
        // base call changes is already visible to them.
        super.pageReady()

        // Nothing is done yet when a presentation controller is set or the ad is presented.
        if (presentationController != null || isPresented()) {
        }
    }
}
