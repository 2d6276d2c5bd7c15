/*
 * Bridges a banner view and a JS-driven page: calls from the view (load, visibility, parent and
 * size changes) are launched in the supplied coroutine scope and sent through loadPage with map
 * payloads, while BannerEvents from the bus come back through onEvent and are turned into calls on
 * the nullable presenter. Scope, page calls, the subscription and sessionId all come from the
 * delegated constructor objects. Once the presenter is nulled, view calls become no-ops through
 * the safe calls.
 */
package com.draratix.android.sdk.banner

import android.view.View
import com.draratix.android.sdk.bus.EventBus
import com.draratix.android.sdk.bus.EventListener
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.mvp.EventSink
import com.draratix.android.sdk.presentation.PresentationModel
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * Presenter implementation for our [BannerPresentation]
 */
internal class BannerPresenterImpl(
    private var presenter: BannerPresentation?,
    private val placementName: String,
    bannerFlow: SharedFlow<BannerEvent>,
    jsEngine: JsEngine,
    private val coroutineScope: CoroutineScope,
    private val eventPublisher: PresentationModel,
    private val lifecycleEventAdapter: EventSink,
    private val filteredCollector: EventBus<BannerEvent>
) : BannerContract,
    CoroutineScope by coroutineScope,
    PresentationModel by eventPublisher,
    EventSink by lifecycleEventAdapter,
    EventBus<BannerEvent> by filteredCollector,
    EventListener<BannerEvent> {

    init {
        // Registers this object as the BannerEvent listener under sessionId, so matching events
        // reach onEvent until the subscriptions are cleared.
        subscribe(this, sessionId)
    }

    override fun loadAd(definedSize: DraraTixBannerSize, width: Float, height: Float) {
        // Runs in the launched coroutine, so loadAd returns before the page is called; width 320f
        // and height 50f send actualSize {width=320.0, height=50.0} next to the defined size map.
        launch {
            loadPage(
                "loadAd",
                mapOf(
                    "definedSize" to definedSize.toMap(),
                    "actualSize" to mapOf("width" to width, "height" to height)
                )
            )
        }
    }

    override fun onContainerVisibilityChange(visibility: Int) {
        // Only View.VISIBLE maps to true; INVISIBLE and GONE both send false.
        launch {
            loadPage(
                "containerVisibleChange",
                mapOf("visible" to (visibility == View.VISIBLE))
            )
        }
    }

    override fun onParentViewChange(parentView: Boolean) {
        launch {
            loadPage("onParentViewChangeEvent", mapOf("parentView" to parentView))
        }
    }

    override fun onContainerSizeChange(width: Float, height: Float) {
        launch {
            loadPage(
                "containerSizeChange",
                mapOf(
                    "width" to width,
                    "height" to height
                )
            )
        }
    }

    override fun onDestroy() {
        // Subscriptions are cleared first so no further events reach onEvent; reload is launched,
        // so it may run after presenter is already null.
        clearSubscriptions()
        launch {
            reload()
        }
        presenter = null
    }

    override fun onDetach(s: BannerView?) {
        // Unlike onDestroy this keeps the subscription, so events still arrive but every presenter
        // call does nothing.
        presenter = null
    }

    // EventListener
    override fun onEvent(event: BannerEvent) {
        when (event) {
            is BannerEvent.LoadAdFailure -> {
                // Any LoadAdFailure is reported as NO_FILL, whatever the event holds.
                presenter?.loadAdFailure(DraraTixErrors.NO_FILL)
            }
            is BannerEvent.LoadAdSuccess -> {
                presenter?.loadAdSuccess()
            }
            is BannerEvent.ShowDraraTixBrowser -> {
                // Each click-type event reports onAdClicked before performing its action.
                presenter?.onAdClicked()
                presenter?.showDraraTixBrowser(placementName, event.baseAdId)
            }
            is BannerEvent.ShowNativeBrowser -> {
                presenter?.onAdClicked()
                presenter?.showPlatformBrowser(event.url)
                launch {
                    // After the URL goes to the platform browser, the page is told to clear its
                    // pending browser request.
                    loadPage("clearBrowserRequest")
                }
            }
            is BannerEvent.OpenOutsideApplication -> {
                presenter?.onAdClicked()
                presenter?.openOutsideApplication(event.url)
            }
            is BannerEvent.AppJSEvent -> {
                launch {
                    DraraTixLog.e("Unknown JS Interface event received: ${event.method}")
                }
            }
            is BannerEvent.ShowCalendarEvent -> {
                presenter?.onAdClicked()
                presenter?.createCalendarEvent(event.data)
            }
            is BannerEvent.StorePictureEvent -> {
                presenter?.onAdClicked()
                launch {
                    // The presenter is read when the coroutine runs, so if it was nulled in
                    // between, no photo is saved.
                    presenter?.savePhoto(event.url)
                }
            }
            is BannerEvent.AdClicked -> presenter?.onAdClicked()
            is BannerEvent.DraraTixBrowserClosed -> presenter?.draraTixBrowserClosed()
            is BannerEvent.DisplayErrorEvent -> {
                DraraTixLog.e("There was an error displaying the ad: ${event.message}")
                presenter?.loadAdFailure(DraraTixErrors.AD_FAILED_TO_RENDER)
                presenter?.reloadWebView()
            }
            BannerEvent.NoEvent -> {
                // Tears the banner down: the presenter is detached and its web view reloaded, then
                // onDestroy clears subscriptions and drops the presenter.
                presenter?.removePresenter()
                presenter?.reloadWebView()
                onDestroy()
            }
        }
    }
}
