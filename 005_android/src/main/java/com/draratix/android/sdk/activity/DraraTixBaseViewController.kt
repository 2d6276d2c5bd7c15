/*
 * Builds the offer viewer's root layout, owns the offer WebView and passes lifecycle, layout,
 * network and activity-result events on to the FullScreenController, the presenter and the
 * handlers. Construction takes a preloaded WebView for the controller's URL when the preloader
 * holds one, otherwise it creates a new one, and starts loading it either way. createLayout must
 * run before onGlobalLayout, onStopView or rootLayout, because they read the lateinit layout.
 * FullScreenEventListener and FullScreenController calls are delegated to fullScreenController.
 * Coroutines launched here run on the main dispatcher under a supervisor job tied to the outer
 * scope.
 */
package com.draratix.android.sdk.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleObserver
import com.draratix.android.R
import com.draratix.android.sdk.api.data.AdUnit
import com.draratix.android.sdk.core.ActivityLifecycleListener
import com.draratix.android.sdk.core.ActivityResultData
import com.draratix.android.sdk.core.CoreState
import com.draratix.android.sdk.fullscreen.FullScreenController
import com.draratix.android.sdk.fullscreen.FullScreenEventListener
import com.draratix.android.sdk.fullscreen.FullscreenPresenter
import com.draratix.android.sdk.jsAlertDialog.JsAlertDialogHandler
import com.draratix.android.sdk.jsAlertDialog.JsAlertDialogListener
import com.draratix.android.sdk.jsAlertDialog.JsAlertDialogView
import com.draratix.android.sdk.mvp.MvpPresenter
import com.draratix.android.sdk.mvp.MvpPresenter2
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.network.NetworkListener
import com.draratix.android.sdk.om.OmJsSessionScope
import com.draratix.android.sdk.overlay.ActivityResultHandler
import com.draratix.android.sdk.overlay.DraraTixOverlayAdapter
import com.draratix.android.sdk.overlay.ImageCapturer
import com.draratix.android.sdk.overlay.OverlayController
import com.draratix.android.sdk.powersavemode.PowerSaveModeObserver
import com.draratix.android.sdk.presentation.DefaultPresentationController
import com.draratix.android.sdk.presentation.ViewModelEventPublisher
import com.draratix.android.sdk.utility.CompletionCallback
import com.draratix.android.sdk.utility.DialogClickListenerWrapper
import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.webview.DraraTixWebView
import com.draratix.android.sdk.webview.WebViewDependencies
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlin.math.floor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** base controller for the [DraraTixOfferViewerActivity] */
@Suppress("TooManyFunctions")
abstract class DraraTixBaseViewController(
    /** activity hosting the layout of this controller */
    protected val activity: DraraTixOfferViewerActivity,
    /** [Bundle] provided to the activity */
    protected val bundle: Bundle?,
    /** child activity hosting this controller */
    protected val offerActivity: DraraTixOfferViewerActivity,
    /** controller of the offer presentation */
    protected val presentationController: DefaultPresentationController,
    /** retrieves info on power save mode */
    protected val powerSaveModeObserver: PowerSaveModeObserver,
    /** Injected dependencies for use in [webView] */
    webViewDependencies: WebViewDependencies,
    protected val omJsSessionScope: OmJsSessionScope?,
    protected val adUnit: AdUnit,
    /** The CoroutineScope for this controller */
    scope: CoroutineScope,
    /** The network connectivity manager */
    protected val networkController: NetworkController,
    protected val completionCallback: CompletionCallback,
    viewModelEventPublisher: ViewModelEventPublisher,
    protected val fullScreenController: FullScreenController
) : ViewTreeObserver.OnGlobalLayoutListener,
    LifecycleObserver,
    JsAlertDialogListener,
    CoroutineScope,
    CompletionCallback,
    NetworkListener,
    MvpPresenter2,
    ActivityResultHandler,
    FullScreenEventListener by fullScreenController,
    FullScreenController by fullScreenController,
    ActivityLifecycleListener {

    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
    /**
     * The job is a child of the outer scope's Job, so cancelling that scope cancels everything
     * launched here. Because it is a supervisor, one failing child (for example the reward launch
     * in onDestroyView) does not cancel its siblings. If the outer context has no Job, this job
     * becomes a root job.
     */
    private val job = SupervisorJob(parent = scope.coroutineContext[Job])
    /**
     * Each read builds a new context but reuses the same job, so all launches share one
     * cancellation point.
     */
    final override val coroutineContext: CoroutineContext
        get() = job + mainDispatcher + CoroutineName("DraraTixBaseViewController")

    /**
     * Receives the logEvent calls made from onStopView, onDestroyView and the logEvent override.
     */
    private val presenter: MvpPresenter2 =
        MvpPresenter(viewModelEventPublisher, scope)
    /**
     * attachActivity and handleActivityResult are both forwarded to this ImageCapturer.
     */
    private val activityResultHandler: ActivityResultHandler = ImageCapturer()
    private val overlayController: OverlayController
    private val jsAlertDialogHandler: JsAlertDialogHandler

    /**
     * Size of the root layout at the last layout pass
     */
    protected var lastHeight = -1
    /**
     * The -1 starting values guarantee that the first layout pass counts as a size change, because
     * real sizes are zero or more.
     */
    protected var lastWidth = -1
    protected var unusedFlag = false
    protected var webView: DraraTixWebView

    /**
     * Set by showOfferCancelAlert and dismissed in onDestroyView.
     */
    private var dialog: AlertDialog? = null
    protected lateinit var layout: RelativeLayout
    /**
     * Set by subclasses as they close the ad. onStopView launches reward only while this is true.
     */
    protected var closing: Boolean = false

    init {
        overlayController =
            DraraTixOverlayAdapter(
                2,
                activity
            )
        // This controller is passed as both of the handler's trailing arguments.
        jsAlertDialogHandler = JsAlertDialogHandler(JsAlertDialogView(), this, this)

        fullScreenController.addPresenter(FullscreenPresenter(this, this))
        // Held through a WeakReference so the listener list does not keep the controller alive.
        // Nothing is registered when draraTixController is null.
        CoreState.draraTixController?.activityListeners?.add(WeakReference(this))
        val url = fullScreenController.url
        val adUnitId = adUnit.adUnitId
        val preloadController = webViewDependencies.preloader
        DraraTixLog.d("PreloadController", "getPreloadedWebView for $url")
        // A found WebView is removed from the preloader so it is handed out only once. If the key
        // maps to null, the fallback below creates a new WebView.
        val preloadedWebView = if (preloadController.preloadedWebViews.containsKey(url)) {
            DraraTixLog.d("PreloadController", "Preloaded WebView found for $url")
            preloadController.preloadedWebViews[url].also { preloadController.removeInstance(url) }
        } else {
            null
        }
        webView = preloadedWebView ?: DraraTixWebView(webViewDependencies.context, adUnitId, null, 22)
        webView.setContainingActivity(activity)
        // Loading runs for both preloaded and newly created WebViews.
        webView.load(fullScreenController.url, adUnit.adUnitId)
    }

    /**
     * Method used to set up a view's layout tree, will setContentView() in the activity passed
     * to this controller
     */
    open fun createLayout() {
        // Subclasses add their containers to this view through rootLayout() after calling super.
        layout = RelativeLayout(activity).apply {
            id = R.id.draratix_root_layout
            setBackgroundColor(Color.BLACK)
        }
        activity.setContentView(layout,
            RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        )
    }

    /** method that should be called on an activity's onStop method */
    fun onStopView() {
        // Order is log, report the dismissal with false, then unregister the network and
        // global-layout listeners.
        presenter.logEvent("onStop")
        fullScreenController.adDismissed(false)
        networkController.removeListener(this)
        layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // Runs on the main dispatcher under this controller's job. onDestroyView launches reward
        // again without checking closing.
        if (closing) launch { fullScreenController.reward() }
    }

    /**
     * Should be called on an activity's onDestroy method.
     */
    open fun onDestroyView() {
        presenter.logEvent("onDestroy")
        // Both dialogs are dismissed before the activity goes away, so no dialog window outlives
        // it.
        jsAlertDialogHandler.dialogView.alertDialog?.dismiss()
        dialog?.dismiss()
        // Completion is reported before the reward and overlay cleanup coroutines are launched.
        completionCallback.onComplete()
        launch { fullScreenController.reward() }
        launch { overlayController.onDestroy() }
    }

    /**
     * Contains any action that should be performed inside the `setup` method
     *
     * @param savedInstanceState The Bundle passed to the activity.
     */
    open fun onSetup(savedInstanceState: Bundle) {}

    /**
     * Called once the offer page has loaded; switches to the main thread.
     */
    override suspend fun onPageLoaded(isTimeout: Boolean) {
        withContext(Dispatchers.Main) {
        }
    }

    override suspend fun runBrowserTask(url: String) {
        // Runs loadUrl on the main thread whatever dispatcher the caller uses.
        withContext(Dispatchers.Main) {
            fullScreenController.loadUrl(url)
        }
    }

    final override fun onGlobalLayout() {
        val width = rootLayout().width
        val height = rootLayout().height
        // Only a real size change is reported, so repeated layout passes at the same size are
        // ignored.
        if (!(height == lastHeight && width == lastWidth)) {
            lastHeight = height
            lastWidth = width
            // floor truncates toward zero: if pxToDp gives 411.43, the controller receives 411.
            val widthDp = floor(DisplayUtils.pxToDp(width, activity.baseContext)).toInt()
            // lastHeight has just been set to height, so this is the current height.
            val heightDp = floor(DisplayUtils.pxToDp(lastHeight, activity.baseContext)).toInt()
            fullScreenController.onSizeChanged(widthDp, heightDp)
        }
    }

    /** finish this controller's activity */
    final override fun finishActivity() {
        activity.finish()
    }

    final override fun onComplete() {
        completionCallback.onComplete()
    }

    final override fun logEvent(event: String) {
        presenter.logEvent(event)
    }

    final override fun attachActivity(activity: Activity) {
        activityResultHandler.attachActivity(activity)
    }

    final override suspend fun handleActivityResult(
        context: Context,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        resultData: ActivityResultData
    ): Any {
        return activityResultHandler.handleActivityResult(
            context,
            requestCode,
            resultCode,
            data,
            resultData
        )
    }

    companion object {
        /**
         * The continue (positive) button has no listener and only closes the dialog. The cancel
         * (negative) button dismisses the dialog if it is showing, then launches closeAd in the
         * controller's scope. A back press or an outside touch cancels the dialog, which only
         * dismisses it.
         */
        fun showOfferCancelAlert(
            controller: DraraTixBaseViewController,
            alertMessage: String,
            cancelMessage: String,
            continueMessage: String
        ) {
            DraraTixLog.d("DraraTixBaseViewController", "Displaying offerCancelAlertDialog")
            val wrappedClick =
                DialogInterface.OnClickListener { dialog, _ ->
                    if (controller.dialog?.isShowing == true) {
                        dialog.dismiss()
                    }
                    controller.launch {
                        controller.fullScreenController.closeAd()
                    }
                }
            // The raw click listener is wrapped, and the wrapper is bound to the dialog's window
            // after creation.
            val wrapped = DialogClickListenerWrapper(wrappedClick)
            val adDialog =
                AlertDialog.Builder(controller.activity)
                    .setMessage(alertMessage)
                    .setPositiveButton(continueMessage, null)
                    .setNegativeButton(cancelMessage, wrapped)
                    .setCancelable(true)
                    .setOnCancelListener { dialog ->
                        dialog.dismiss()
                    }
                    .create()
            adDialog.setCanceledOnTouchOutside(true)
            // Showing is skipped while the activity is finishing, so no window is shown over a
            // closing activity.
            if (!controller.activity.isFinishing) {
                DraraTixLog.d("DraraTixBaseViewController", "Displaying offerCancelAlertDialog")
                adDialog.show()
            } else {
                DraraTixLog.d(
                    "DraraTixBaseViewController",
                    "Not displaying offerCancelAlertDialog because activity is finishing"
                )
            }

            wrapped.attachWindowListener(adDialog)

            // The dialog is stored even when it was not shown, so onDestroyView can dismiss it and
            // the click handler can check isShowing.
            controller.dialog = adDialog
        }
    }

    /**
     * Root layout that was inflated for the activity
     */
    fun rootLayout(): RelativeLayout = layout

}
