/*
 * Builds and caches the presentation objects for placements: ad web views, banner presenters,
 * web-view models and overlays. Web views are cached by view-model identifier and overlays by base
 * ad ID, so repeated requests get the same instance until setPlacementFlag or clearPlacementFlag
 * drops the entry. Banners and web-view models are built fresh on each call. Every presenter takes
 * its flow from the shared EventBus2 and a view model bound through the JsEngine, and all of them
 * share one CoroutineScope for publishing and receiving events.
 */
package com.draratix.android.sdk.presentation

import android.annotation.SuppressLint
import android.content.Context
import com.draratix.android.sdk.banner.BannerContract
import com.draratix.android.sdk.banner.BannerOptions
import com.draratix.android.sdk.banner.BannerPresenterImpl
import com.draratix.android.sdk.bus.EventBus2
import com.draratix.android.sdk.bus.asFlowEventSource
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.mvp.ScopedEventPublisher
import com.draratix.android.sdk.overlay.OverlayController
import com.draratix.android.sdk.overlay.OverlayPresenter
import com.draratix.android.sdk.overlay.OverlayView
import com.draratix.android.sdk.utility.NavigationEventHandler
import com.draratix.android.sdk.webview.AdWebView
import com.draratix.android.sdk.webview.WebViewModel
import com.draratix.android.sdk.webview.WebViewModelImpl
import com.draratix.android.sdk.webview.WebViewPresentationView
import kotlinx.coroutines.CoroutineScope

internal class PresentationViewModelProvider(
    private val eventBus: EventBus2,
    private val jsEngine: JsEngine,
    private val coroutineScope: CoroutineScope
) : PresentationFactory {

    /**
     * AdWebView instances keyed by view-model identifier; createWebView fills this map and
     * setPlacementFlag removes entries from it.
     */
    private val webViews = mutableMapOf<String, AdWebView>()
    /**
     * OverlayPresenter instances keyed by base ad ID; createOverlay fills this map and
     * clearPlacementFlag removes entries from it.
     */
    private val overlays = mutableMapOf<String, OverlayPresenter>()

    /**
     * The entry is always removed. cleanUp runs on the web view only when keepInMemory is true and
     * a cached view exists.
     */
    override fun setPlacementFlag(viewModelIdentifier: String, keepInMemory: Boolean) {
        val webView = webViews[viewModelIdentifier]
        if (keepInMemory && webView != null) {
            webView.cleanUp()
        }
        webViews.remove(viewModelIdentifier)
    }

    /**
     * Only drops the cached overlay for this key; nothing is cleaned up on the removed presenter.
     */
    override fun clearPlacementFlag(viewModelIdentifier: String) {
        overlays.remove(viewModelIdentifier)
    }

    /**
     * On a cache hit the stored view is returned, and context and placementName are ignored. On a
     * miss a new view is created, starts loading content for the placement and identifier, and is
     * cached.
     */
    override fun createWebView(context: Context, placementName: String, viewModelIdentifier: String): AdWebView {
        val existingWebView = webViews[viewModelIdentifier]

        return if (existingWebView != null) {
            existingWebView
        } else {
            val newWebView = AdWebView(context)
            newWebView.loadAdContent(placementName, viewModelIdentifier)
            webViews[viewModelIdentifier] = newWebView
            newWebView
        }
    }

    /**
     * Nothing is cached here. Each call binds a new banner view model in JS, and the flow is
     * fetched or created by placement name.
     */
    override fun createBanner(bannerOptions: BannerOptions?, placementName: String): BannerContract {
        val flow = eventBus.getOrCreatePlacementFlow(placementName)
        val viewModel = jsEngine.createBannerViewModel(placementName)
        return BannerPresenterImpl(
            bannerOptions,
            placementName,
            flow,
            jsEngine,
            coroutineScope,
            viewModel,
            ScopedEventPublisher(viewModel, coroutineScope),
            flow.asFlowEventSource(coroutineScope)
        )
    }

    @SuppressLint("NewApi")
    override fun createWebViewAd(
        view: WebViewPresentationView,
        placementName: String,
        baseViewModelIdentifier: String
    ): WebViewModel {
        // The flow is looked up by placement name alone, so baseViewModelIdentifier affects only
        // the view model and the presenter.
        val flow = eventBus.getOrCreateWebViewFlow(placementName)
        val viewModel = jsEngine.createWebViewModel(placementName, baseViewModelIdentifier)
        return WebViewModelImpl(
            view,
            placementName,
            baseViewModelIdentifier,
            flow,
            jsEngine,
            coroutineScope,
            viewModel,
            NavigationEventHandler(viewModel, coroutineScope),
            ScopedEventPublisher(viewModel, coroutineScope),
            flow.asFlowEventSource(coroutineScope)
        )
    }

    override fun createOverlay(
        overlayView: OverlayView?,
        placementName: String,
        baseAdId: String
    ): OverlayPresenter {
        val overlay = overlays[baseAdId]
        // The cache key is baseAdId, while the flow is looked up by placementName. A cached
        // overlay is returned unchanged even if later calls pass a different overlayView or
        // placementName.
        return overlay ?: run {
            val flow = eventBus.getOrCreateOverlayFlow(placementName)
            val viewModel = jsEngine.createBrowserViewModel(baseAdId)
            OverlayController(
                overlayView,
                placementName,
                flow,
                baseAdId,
                jsEngine,
                coroutineScope,
                viewModel,
                ScopedEventPublisher(viewModel, coroutineScope),
                flow.asFlowEventSource(coroutineScope)
            )
                .also {
                    overlays[baseAdId] = it
                }
        }
    }
}
