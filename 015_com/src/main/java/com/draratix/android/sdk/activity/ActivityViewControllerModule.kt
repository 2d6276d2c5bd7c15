/*
 * Builds the controller that runs inside the offer viewer activity, choosing its concrete type
 * from the ad type. The class implements ViewControllerModule by delegating to
 * viewControllerModule. Its three create*Factory methods simply forward to that module.
 * createViewController reads unqualified members such as ad, placementName, scope and jsEngine,
 * which are not declared here and resolve through the implemented interfaces. It then wires those
 * shared dependencies into one of three controller classes.
 */
package com.draratix.android.sdk.activity

import android.os.Bundle
import com.draratix.android.sdk.activity.DraraTixBaseViewController.Listener
import com.draratix.android.sdk.analytics.AdProgressTracker
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.api.data.HeaderFooterAd
import com.draratix.android.sdk.api.data.RequiredInfo
import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.core.ApplicationModule
import com.draratix.android.sdk.core.ViewControllerModule
import com.draratix.android.sdk.model.DeviceInfoCollector
import com.draratix.android.sdk.model.PreloadedAdsSource
import com.draratix.android.sdk.presentation.PresentationHandler
import com.draratix.android.sdk.presentation.PresentationStatusProvider
import com.draratix.android.sdk.utility.ImageCacheManager
import com.draratix.android.sdk.vast.VastResult
import com.draratix.android.sdk.webview.AdWebView
import kotlinx.coroutines.flow.SharedFlow

internal class ActivityViewControllerModule(val viewControllerModule: ViewControllerModule) : ViewControllerFactory, ViewControllerModule by viewControllerModule {

    /**
     * Passes the listener and UI components unchanged to the wrapped module and returns that
     * module's factory.
     */
    override fun createNoOffersFactory(
        activityResultListener: PresentationHandler,
        uiComponents: UiComponents
    ): NoOffersActivityFactory {
        return viewControllerModule.createNoOffersFactory(activityResultListener, uiComponents)
    }

    override fun createRequiredInformationFactory(activityResultListener: PresentationHandler,
        imageCacheManager: ImageCacheManager, platformData: DeviceInfoCollector,
        preloadedVastData: PreloadedAdsSource, uiComponents: UiComponents, requiredInformation: List<RequiredInfo?>)
            : RequiredInformationActivityFactory {
        return viewControllerModule.createRequiredInformationFactory(activityResultListener, imageCacheManager,
            platformData, preloadedVastData, uiComponents, requiredInformation)
    }

    /**
     * The returned ViewControllerFactory comes from the wrapped module, not from this instance, so
     * later controller creation depends on what that module builds.
     */
    override fun createActivityFactory(
        applicationModule: ApplicationModule,
        ad: Ad,
        activityResultListener: PresentationHandler,
        creativeId: String?,
        placementName: String,
        catalogFrameParams: String,
        trampolineFlow: SharedFlow<VastResult>,
        adProgressTracking: AdProgressTracker,
        adStateTracker: PresentationStatusProvider
    ): ViewControllerFactory {
        return viewControllerModule.createActivityFactory(
            applicationModule,
            ad,
            activityResultListener,
            creativeId,
            placementName,
            catalogFrameParams,
            trampolineFlow,
            adProgressTracking,
            adStateTracker
        )
    }

    /**
     * Builds a fresh controller for the given activity on each call. savedInstanceState is passed
     * through so the controller can restore state after the activity is recreated.
     */
    override fun createViewController(
        activity: DraraTixOfferViewerActivity,
        savedInstanceState: Bundle?,
        viewControllerListener: Listener
    ): DraraTixBaseViewController {

        // The event stream is looked up once for this placement and passed to whichever controller
        // is built below.
        val eventBusAd = eventBus.eventsForPlacement(placementName)
        // ad.type must match exactly. The "web_traffic" branch casts ad to HeaderFooterAd, which
        // throws ClassCastException for any other ad class. The "vast_video" branch uses
        // creativeId!!, so a null creativeId throws NullPointerException there. Both branches
        // build a new AdWebView on the activity and pass catalogFrameParams as
        // removeV4VCByDefault. Any other value, including an unknown type, falls through to the
        // full-screen web view branch.
        return when (ad.type) {
            "web_traffic" -> DraraTixWebTrafficViewController(
                activity = activity,
                savedInstanceState = savedInstanceState,
                sessionId = sessionId,
                userId,
                ad = ad as HeaderFooterAd,
                viewControllerListener = viewControllerListener,
                eventController = sessionTracker,
                imageCacheManager = imageCacheManager,
                webView = AdWebView(activity, userAgent = ad.userAgent),
                analyticsTracker = analyticsTracker,
                activityResultListener = activityResultListener,
                placementName = placementName,
                removeV4VCByDefault = catalogFrameParams,
                omSession = omSession,
                trampolineFlow = trampolineFlow,
                tracker = tracker,
                powerSaveModeObserver = powerSaveModeObserver,
                adProgressTracking = adProgressTracking,
                threadAssert = threadAssert,
                scope = scope,
                networkConnectionMonitor = httpClient,
                internetConnectionDialog = dispatcher,
                adStateTracker = adStateTracker,
                jsEngine = jsEngine,
                eventBusAd = eventBusAd
            )
            "vast_video" -> DraraTixVastViewController(
                activity = activity,
                savedInstanceState = savedInstanceState,
                ad = ad,
                sessionTracker = sessionTracker,
                preLoadManager = preloader,
                viewControllerListener = viewControllerListener,
                analyticsTracker = analyticsTracker,
                activityResultListener = activityResultListener,
                placementName = placementName,
                trackingHelper = trackingHelper,
                omSession = omSession,
                creativeId = creativeId!!,
                powerSaveModeObserver = powerSaveModeObserver,
                trampolineFlow = trampolineFlow,
                networkController = networkService,
                adProgressTracking = adProgressTracking,
                scope = scope,
                threadAssert = threadAssert,
                internetConnectionDialog = dispatcher,
                networkConnectionMonitor = httpClient,
                webView = AdWebView(activity, userAgent = ad.userAgent),
                adStateTracker = adStateTracker,
                jsEngine = jsEngine,
                eventBusAd = eventBusAd,
                removeV4VCByDefault = catalogFrameParams
            )
            else -> {
                // Reuse the preloaded web view when it is ready, otherwise create a new one
                val currentCache = preloadCache.getCacheEntry(placementName)
                // A preloaded web view is reused only when the placement has a cache entry and
                // that entry reports isReady. A missing entry or one still loading both lead to a
                // new view.
                val webView = if (currentCache == null || !currentCache.isReady) {
                    // The new view is built with context rather than with the activity, unlike the
                    // views in the other two branches.
                    AdWebView(context, userAgent = ad.userAgent)
                } else {
                    currentCache.webView
                }
                // The second argument is true exactly when a new view was built. With no entry,
                // currentCache?.isReady ?: false gives false, so true is recorded. With a ready
                // entry it gives true, so false is recorded. This keeps the usage record in step
                // with the choice made above.
                preloadCache.recordWebViewUsage(placementName, !(currentCache?.isReady ?: false))
                // Unlike the other two branches, this controller receives no session tracker,
                // trampoline flow or network service.
                DraraTixBaseFullScreenWebViewController(
                    baseActivity = activity,
                    savedInstanceState = savedInstanceState,
                    ad = ad,
                    viewControllerListener = viewControllerListener,
                    webView = webView,
                    analyticsTracker = analyticsTracker,
                    activityResultListener = activityResultListener,
                    placementName = placementName,
                    removeV4VCByDefault = catalogFrameParams,
                    omSession = omSession,
                    powerSaveModeObserver = powerSaveModeObserver,
                    adProgressTracking = adProgressTracking,
                    threadAssert = threadAssert,
                    scope = scope,
                    networkConnectionMonitor = httpClient,
                    internetConnectionDialog = dispatcher,
                    adStateTracker = adStateTracker,
                    jsEngine = jsEngine,
                    eventBusAd = eventBusAd)
            }
        }
    }
}
