/*
 * Connects one banner view to a view model that lives in the JavaScript engine. Construction binds
 * the placement in JS, builds an event publisher for the returned identifier, and sends most calls
 * straight to a connector or a lifecycle handler that share that publisher. The native bridge
 * registered on the publisher calls back into this presenter, which reaches the view through the
 * nullable overlay. The presenter is also registered, weakly, as an activity listener, so an SDK
 * re-init can tear the banner down.
 */
package com.draratix.android.sdk.banner

import com.draratix.android.sdk.core.DraraTixActivityListener
import com.draratix.android.sdk.core.DraraTixErrors
import com.draratix.android.sdk.core.DraraTixGlobals
import com.draratix.android.sdk.core.js.JavaScriptEngine
import com.draratix.android.sdk.mvp.LifecycleHandler
import com.draratix.android.sdk.mvp.PresenterCallback
import com.draratix.android.sdk.presentation.JSEventPublisher
import com.draratix.android.sdk.utility.DraraTixLog

import java.lang.ref.WeakReference

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope

/**
 * Implementation of Banner-specific logic.
 */
class BannerPresenter(
    var overlay: BannerOverlay?,
    placementName: String,
    jsEngine: JavaScriptEngine,
    val coroutineScope: CoroutineScope
): PresenterContract, CoroutineScope, PresenterCallback, BannerSharedInterface, DraraTixActivityListener {

    private val viewModel: BannerSharedInterface
    private val lifecycleEventAdapter: PresenterCallback

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    init {
        // If the script returns null, the identifier becomes an empty string, and loadPlacement
        // then treats the blank identifier as a missing view model.
        val bannerViewModelIdentifier =
            jsEngine.evaluateScriptForResponse(
                "HYPRPresentationController.bindBannerViewModel('$placementName');"
            ) as String? ?: ""
        val eventPublisher = JSEventPublisher(
            jsEngine,
            bannerViewModelIdentifier,
            "ViewModelController.removeViewModel"
        )
        // Both the lifecycle handler and the connector use this one publisher, so they address the
        // same JS view model.
        lifecycleEventAdapter = LifecycleHandler(eventPublisher, coroutineScope)
        viewModel = BannerSharedConnector(eventPublisher)
        eventPublisher.registerInterface(BannerNativeBridge(this, coroutineScope))

        // Held through a WeakReference, so this list does not keep the presenter alive; if the
        // controller or its list is null, nothing is registered.
        DraraTixGlobals.controller?.activityListeners?.add(WeakReference(this))
    }

    override fun showMessage(event: String) {
        lifecycleEventAdapter.showMessage(event)
    }

    override fun getIdentifier(): String {
        return viewModel.getIdentifier()
    }

    override fun bindNativeObject(nativeObject: Any) {
        viewModel.bindNativeObject(nativeObject)
    }

    override fun destroy() {
        viewModel.destroy()
    }

    override fun setSize(width: Float, height: Float) {
        viewModel.setSize(width, height)
    }

    override fun setVisible(isVisible: Boolean) {
        viewModel.setVisible(isVisible)
    }

    override fun updateLayout(
        isVisible: Boolean,
        top: Int,
        left: Int,
        width: Int,
        height: Int,
        windowVisibility: Boolean,
        parentVisibility: Boolean,
        nativeVisibility: Boolean,
        recordingInterval: Int,
        opacityThresholdPercent: Int,
        maxAlphaValue: Float,
        isDetached: Boolean
    ) {
        viewModel.updateLayout(
            isVisible,
            top,
            left,
            width,
            height,
            windowVisibility,
            parentVisibility,
            nativeVisibility,
            recordingInterval,
            opacityThresholdPercent,
            maxAlphaValue,
            isDetached
        )
    }

    override fun setState(state: Int) {
        viewModel.setState(state)
    }

    override fun loadPlacement(
        definedSize: DraraTixBannerSize,
        width: Float,
        height: Float,
        bidResponse: String?
    ) {
        // A blank identifier means binding failed, for example when the bind script returned null,
        // so the view's pending result is reported as false and nothing is loaded.
        if (viewModel.getIdentifier().isBlank()) {
            DraraTixLog.d(
                "DraraTixBannerPresenter",
                "ViewModel does not exist."
            )
            overlay?.let {
                DraraTixLog.e(
                    "DraraTixBannerView",
                    "Placement failed to load with error " +
                        "${DraraTixErrors.NO_FILL}"
                )
                it.bannerView.result?.invoke(false)
                // The field is cleared after the call, so this result callback cannot be invoked
                // again through it.
                it.bannerView.result = null
            }
            return
        }
        viewModel.loadPlacement(definedSize, width, height, bidResponse)
    }

    ////
    /// DraraTixActivityListener
    //
    override fun onSdkReInit() {
        DraraTixLog.d(
            "DraraTixBannerPresenter",
            "Banner - onSDKReInit"
        )
        // Detaches the view from this presenter, clears its children and destroys the JS view
        // model; overlay is nulled last so the earlier steps can still reach the view.
        overlay?.let {
            it.bannerView.setPresenter(null)
        }
        overlay?.let {
            it.bannerView.removeAllViews()
        }
        viewModel.destroy()
        overlay = null
    }
}
