package com.draratix.android.sdk.banner

import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.core.js.JavaScriptEngine
import com.draratix.android.sdk.presentation.ViewModelBridge
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope

/**
 * The presenter of one banner: binds a banner view model for the placement in the script, sends
 * it the view's events, and runs the banner's tasks when the script calls the banner's native
 * object ([BannerNativeInterfaceImpl]).
 */
class BannerPresenterImpl internal constructor(
    internal override var viewHolder: BannerAdView?,
    placementName: String,
    jsEngine: JavaScriptEngine,
    private val scope: CoroutineScope
) : BannerPresenter(), CoroutineScope by scope {

    internal val viewModel: BannerEventBridge

    private val nativeInterface = BannerNativeInterfaceImpl(this, scope)

    init {
        // A null script result gives an empty identifier, which loadBanner reports as a failed
        // load.
        val identifier = jsEngine.evaluateScriptForResponse(
            "HYPRPresentationController.bindBannerViewModel('$placementName');"
        ) as String? ?: ""
        viewModel = BannerEventBridge(ViewModelBridge(jsEngine, identifier, "ViewModelController.removeViewModel"))
        viewModel.attachScope(nativeInterface)
    }

    override fun setContainerSize(width: Float, height: Float) {
        viewModel.sendContainerSize(width, height)
    }

    override fun setContainerVisibility(visibility: Int) {
        viewModel.sendContainerVisibility(visibility)
    }

    override fun loadBanner(definedSize: DraraTixBannerSize, actualWidth: Float, actualHeight: Float, bidResponse: String?) {
        if (viewModel.getEventName().isBlank()) {
            DraraTixLog.d("DraraTixBannerPresenter", "ViewModel does not exist.")
            viewHolder?.let {
                DraraTixLog.e("DraraTixBannerView", "Placement failed to load with error ${DraraTixErrors.NO_FILL}")
                it.view.result?.invoke(false)
                it.view.result = null
            }
            return
        }
        viewModel.sendLoadAd(definedSize, actualWidth, actualHeight, bidResponse)
    }

    internal suspend fun loadAdSuccess() = MainThreadViewCleaner(nativeInterface).cleanView()

    internal suspend fun loadAdFailed(error: String) = MainThreadClickUrlUpdater(nativeInterface, error).updateClickUrl()

    internal suspend fun onAdClicked() = MainThreadViewFinisher(nativeInterface).finishView()

    internal fun storePicture(url: String) = ClickHandler(this, url).handleClick()

    internal suspend fun createCalendarEvent(data: String) = MainThreadContentUpdater(nativeInterface, data).updateContent()

    internal fun openOutsideApplication(url: String) = OutsideApplicationOpener(nativeInterface, url).open()

    internal fun finishOMSession() = OmSessionFinisher(nativeInterface).finishOmSession()

    internal fun adImpression() = ImpressionNotifier(nativeInterface).notifyImpression()

    internal suspend fun draraTixBrowserClosed() = MainThreadViewRefresher(nativeInterface).refreshView()

    internal suspend fun showDraraTixBrowser(viewModelIdentifier: String) = ShowDraraTixBrowserBody(this, viewModelIdentifier).run()

    internal fun showPlatformBrowser(url: String) = PlatformBrowserOpener(this, url).open()
}
