package com.draratix.android.sdk.overlay

import android.content.Context
import com.draratix.android.sdk.core.DraraTixActivityListener
import com.draratix.android.sdk.core.DraraTixGlobals
import com.draratix.android.sdk.core.js.JavaScriptEngine
import com.draratix.android.sdk.mvp.LifecycleHandler
import com.draratix.android.sdk.mvp.PresenterCallback
import com.draratix.android.sdk.presentation.ViewModelBridge
import com.draratix.android.sdk.utility.PermissionResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext

/**
 * mvp implementation of an html browser controller
 *
 * @param activity the DraraTixBrowserActivity running this browser
 * @param viewModelIdentifier the identifier of this browser presenter
 * @param jsEngine the JavaScript Engine
 * @param coroutineScope the scope this class will run in.
 */
internal class BrowserViewController(
    var activity: DraraTixBrowserActivity?,
    viewModelIdentifier: String,
    jsEngine: JavaScriptEngine,
    val coroutineScope: CoroutineScope
) : CoroutineScope, PresenterCallback, BrowserConnector, DraraTixActivityListener {

    val viewModel: BrowserConnector

    private val lifecycleHandler: PresenterCallback

    /**
     * initialization block wires the event publisher, registers this controller as activity listener
     * and resets the browser UI
     */
    init {
        // The lifecycle handler and the shared connector both publish through this one publisher,
        // so they address the same view model identifier.
        val eventPublisher = ViewModelBridge(jsEngine, viewModelIdentifier, "ViewModelController.removeViewModel")
        lifecycleHandler = LifecycleHandler(eventPublisher, coroutineScope)
        viewModel = BrowserSharedConnector(eventPublisher)
        // This runs only after viewModel is assigned, because the attached navigation object calls
        // back into this controller.
        eventPublisher.attachScope(PresenterScopeBridge(this, this))
        // If no global controller exists yet, this controller never receives activity events.
        DraraTixGlobals.controller?.activityListeners?.add(WeakReference(this))
        // The activity is usually still null here, so this call does nothing until the activity
        // assigns itself and calls refreshUi again.
        refreshUi()
    }

    /**
     * [CoroutineScope] identify coroutine context, just using the models scope
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext

    /**
     * [BrowserConnector.getUrl]
     */
    override fun getUrl(): String = viewModel.getUrl()

    /**
     * [BrowserConnector.imageCaptured]
     */
    override fun imageCaptured(url: String?) {
        viewModel.imageCaptured(url)
    }

    /**
     * [PresenterCallback.showMessage]
     */
    override fun showMessage(event: String) {
        lifecycleHandler.showMessage(event)
    }

    /**
     * [BrowserConnector.destroy]
     */
    override fun destroy() {
        viewModel.destroy()
    }

    /**
     * [BrowserConnector.attachScope]
     */
    override fun attachScope(nativeObject: Any) {
        viewModel.attachScope(nativeObject)
    }

    /**
     * [BrowserConnector.notifyClose]
     */
    override fun notifyClose() {
        viewModel.notifyClose()
    }

    /**
     * [BrowserConnector.notifyBrowserReady]
     */
    override fun notifyBrowserReady() {
        viewModel.notifyBrowserReady()
    }

    /**
     * [BrowserConnector.notifyBackPressed]
     */
    override fun notifyBackPressed() {
        viewModel.notifyBackPressed()
    }

    /**
     * resets the navigation buttons, the title and the close button.
     */
    fun refreshUi() {
        // Each line checks the activity separately. binding!! throws if an activity is attached
        // but its binding has already been cleared.
        activity?.let { it.binding!!.draratixBrowserFooter.draratixNavigateBack.isEnabled = false }
        activity?.let { it.binding!!.draratixBrowserFooter.draratixNavigateForward.isEnabled = false }
        activity?.let { it.binding!!.draratixBrowserHeader.draratixBrowserTitle.text = "" }
        activity?.let { it.binding!!.draratixBrowserHeader.draratixCloseButton.isEnabled = true }
    }

    /**
     * closes the browser
     */
    fun closeBrowser() {
        // The view model is detached before the banner listener and the view state are told that
        // the browser closed.
        viewModel.notifyClose()
        adBanner?.let {
            it.browser.bannerListener?.closed()
            it.browser.presented = false
        }
        activity?.viewState?.draraTixBrowserClosed()
        // onCloseRequested runs later on the coroutine scope, so closeBrowser returns before the activity
        // finishes.
        launch {
            onCloseRequested()
        }
    }

    /**
     * removes references for proper cleanup.
     */
    internal fun releaseReferences() {
        // After this call, activity, adBanner and context are null, so later refreshUi,
        // closeBrowser or onCloseRequested calls skip every activity step.
        viewModel.destroy()
        activity = null
        adBanner = null
        context = null
    }

    var adBanner: BrowserHolder? = null

    var context: Context? = null

    // Set after the first navigation or share request; further requests are ignored.
    var busy = false

    /**
     * see [BrowserConnector.notifyNavigateBack]
     */
    override fun notifyNavigateBack() {
        // Only the first back, forward or share request reaches the view model. This flag is never
        // cleared here, so every later request is dropped.
        if (busy) return
        busy = true
        viewModel.notifyNavigateBack()
    }

    /**
     * see [BrowserConnector.notifyNavigateForward]
     */
    override fun notifyNavigateForward() {
        if (busy) return
        busy = true
        viewModel.notifyNavigateForward()
    }

    /**
     * see [BrowserConnector.notifyShare]
     */
    override fun notifyShare() {
        if (busy) return
        busy = true
        viewModel.notifyShare()
    }

    /**
     * finishes the hosting activity and releases references.
     */
    override fun onCloseRequested() {
        // The presenter and web view are cleared before finish, so the activity's onDestroy skips
        // web view cleanup and does not release this controller a second time.
        activity?.presenter = null
        activity?.webView = null
        activity?.finish()
        releaseReferences()
    }

    /**
     * [BrowserConnector.permissionResponse]
     */
    override fun permissionResponse(permissionResults: ArrayList<*>, requestCode: Int) {
        viewModel.permissionResponse(permissionResults, requestCode)
    }
}
