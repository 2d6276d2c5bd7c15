/*
 * Connects an in-app browser activity to a script-driven view model for one placement. On
 * construction it builds a ViewModelBridge over the JS engine and places it behind two objects: an
 * MvpPresenter that handles error display, and a BrowserSharedConnector that receives browser
 * events. It then hands the bridge a wrapper around this presenter, registers with the core
 * controller's lifecycle listeners, and resets the header and footer widgets. Back, forward and
 * share requests pass through a one-shot `closed` gate that UpdateTitleCoroutine reopens. Most
 * other overrides forward directly to the connector.
 */
package com.draratix.android.sdk.overlay

import android.content.Context
import com.draratix.android.sdk.core.ActivityLifecycleListener
import com.draratix.android.sdk.core.CoreState
import com.draratix.android.sdk.core.js.JsScriptEngine
import com.draratix.android.sdk.mvp.MvpPresenter
import com.draratix.android.sdk.mvp.MvpPresenter2
import com.draratix.android.sdk.presentation.ViewModelBridge
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Delegating CoroutineScope to `scope` makes the `launch` in close() run in the caller-supplied
 * scope, so cancelling that scope also cancels the pending finish.
 */
class DraraTixBrowserPresenter(var activity: OverlayComponent?, placementName: String, jsEngine: JsScriptEngine, private val scope: CoroutineScope) :
    CoroutineScope by scope, MvpPresenter2,
    BrowserConnector, ActivityLifecycleListener {
    /**
     * Cleared by releaseViews(); close() only reaches the banner adapter while this is set.
     */
    var bannerAd: OverlayAdapterRef? = null
    var context: Context? = null
    // Blocks further navigation requests until the title is updated again
    var closed: Boolean = false

    private val mvpPresenter: MvpPresenter2
    internal val viewModel: BrowserConnector
    /**
     * The bridge must exist before both wrappers, because mvpPresenter and viewModel share the
     * same bridge instance.
     */
    init {
        val viewModelBridge = ViewModelBridge(jsEngine, placementName, "ViewModelController.removeViewModel")
        mvpPresenter = MvpPresenter(viewModelBridge, scope)
        viewModel = BrowserSharedConnector(viewModelBridge)
        viewModelBridge.setWebViewPresenter2(WeakBrowserOverlayView(this, this))
        // Registered through a WeakReference so the listener list alone does not keep the
        // presenter alive; nothing is registered when CoreState.controller is null.
        CoreState.controller?.let { it.lifecycleListeners.add(WeakReference(this)) }
        resetViews()
    }

    /**
     * Every widget access casts `activity`, so it must be null or a DraraTixBrowserActivity, or
     * the cast throws; null skips all four updates.
     */
    fun resetViews() {
        (activity as DraraTixBrowserActivity?)?.layoutBinding?.footer?.backButton?.isEnabled = false
        (activity as DraraTixBrowserActivity?)?.layoutBinding?.footer?.forwardButton?.isEnabled = false
        (activity as DraraTixBrowserActivity?)?.layoutBinding?.header?.title?.text = ""
        (activity as DraraTixBrowserActivity?)?.layoutBinding?.header?.closeButton?.isEnabled = true
    }

    /**
     * The first call sets `closed` and forwards; a second back, forward or share call before the
     * next title update is dropped.
     */
    override fun notifyNavigateBack() {
        if (closed) return
        closed = true
        viewModel.notifyNavigateBack()
    }

    override fun notifyNavigateForward() {
        if (closed) return
        closed = true
        viewModel.notifyNavigateForward()
    }

    /**
     * Ignores `closed`. It notifies the connector, banner listener and overlay, clears
     * browserOpen, then finishes the activity asynchronously.
     */
    fun close() {
        viewModel.notifyClose()
        bannerAd?.adapter?.bannerListener?.notifyAdClosed()
        bannerAd?.adapter?.browserOpen = false
        (activity as DraraTixBrowserActivity?)?.draraTixOverlay?.draraTixBrowserClosed()
        launch { FinishBrowserActivityLambda(this@DraraTixBrowserPresenter).execute() }
    }

    override fun notifyShare() {
        if (closed) return
        closed = true
        viewModel.notifyShare()
    }

    /**
     * The activity's presenter and webView links are cleared before finish(), then the connector
     * is destroyed and this presenter drops its own view references.
     */
    override fun releaseViews() {
        (activity as DraraTixBrowserActivity?)?.run {
            presenter = null
            webView = null
        }
        (activity as DraraTixBrowserActivity?)?.finish()
        viewModel.destroy()
        activity = null
        bannerAd = null
        context = null
    }

    override fun notifyBrowserReady() {
        viewModel.notifyBrowserReady()
    }

    /**
     * Routed to mvpPresenter rather than the connector.
     */
    override fun showError(message: String) {
        mvpPresenter.showError(message)
    }

    override fun getUrl(): String = viewModel.getUrl()

    override fun notifyClose() {
        viewModel.notifyClose()
    }

    override fun notifyBackPressed() {
        viewModel.notifyBackPressed()
    }

    override fun imageCaptured(encodedImage: String) {
        viewModel.imageCaptured(encodedImage)
    }

    override fun onEvent(event: Any) {
        viewModel.onEvent(event)
    }

    override fun destroy() {
        viewModel.destroy()
    }

    override fun onPermissionsDenied(deniedPermissions: ArrayList<String>, requestId: Int) {
        viewModel.onPermissionsDenied(deniedPermissions, requestId)
    }

}
