/*
 * Hosts a full-screen ad inside an offer viewer activity. The constructor creates and initializes
 * the web view and registers a view dispatcher with the fullscreen connector. setUpLayout then
 * installs a black root layout, and onGlobalLayout reports each new layout size to the connector
 * in dp. Requests coming back from the connector arrive as suspend overrides, and each is handed
 * to a small helper object built around this controller. Because the layout field is lateinit,
 * setUpLayout has to run before onStop, onGlobalLayout or removeNewClosableWebViewAndResumeOffer
 * touch it.
 */
package com.draratix.android.sdk.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleObserver
import com.draratix.android.R
import com.draratix.android.sdk.api.data.AdUnit
import com.draratix.android.sdk.core.DraraTixActivityListener
import com.draratix.android.sdk.core.DraraTixGlobals
import com.draratix.android.sdk.fullscreen.FullscreenPresenter
import com.draratix.android.sdk.graphics.DraraTixWebViewWithClosableNavBar
import com.draratix.android.sdk.fullscreen.FullscreenEvents
import com.draratix.android.sdk.fullscreen.FullscreenViewDispatcher
import com.draratix.android.sdk.jsAlertDialog.JSAlertDialogHost
import com.draratix.android.sdk.jsAlertDialog.JSAlertDialogPresenter
import com.draratix.android.sdk.jsAlertDialog.JSAlertDialogView
import com.draratix.android.sdk.mvp.LifecycleHandler
import com.draratix.android.sdk.mvp.PresenterCallback
import com.draratix.android.sdk.network.ConnectionChangeListener
import com.draratix.android.sdk.network.NetworkConnectionMonitor
import com.draratix.android.sdk.om.OmController
import com.draratix.android.sdk.overlay.ActivityResultHandler
import com.draratix.android.sdk.overlay.BrowserCallbacks
import com.draratix.android.sdk.overlay.ImageCapturer
import com.draratix.android.sdk.overlay.OverlayAdapter
import com.draratix.android.sdk.presentation.ActivityResultListener
import com.draratix.android.sdk.presentation.ViewModelEventPublisher
import com.draratix.android.sdk.powersavemode.PowerSaveObserver
import com.draratix.android.sdk.utility.DialogClickListenerWrapper
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.PermissionResult
import com.draratix.android.sdk.utility.Resettable
import com.draratix.android.sdk.utility.Utils
import com.draratix.android.sdk.utility.DisplayUtils.pxToDp
import com.draratix.android.sdk.webview.DraraTixWebView
import com.draratix.android.sdk.webview.DraraTixWebViewFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import java.lang.ref.WeakReference
import kotlin.math.floor

/**
 * Class for controlling the DraraTix Activities
 *
 * @property activity The host activity for the view controller
 * @property powerSaveMode [PowerSaveObserver] to listen for Android power state
 * @param webViewFactory Factory used for creating [DraraTixWebView] objects
 */
internal abstract class DraraTixBaseViewController(
    val activity: DraraTixOfferViewerActivity,
    val savedState: Bundle?,
    val draraTixBaseViewControllerListener: DraraTixOfferViewerActivity,
    val activityResultListener: ActivityResultListener,
    val powerSaveMode: PowerSaveObserver,
    webViewFactory: DraraTixWebViewFactory,
    internal val omTracker: OmController?,
    internal val baseAd: AdUnit,
    scope: CoroutineScope,
    internal val networkConnectionMonitor: NetworkConnectionMonitor,
    private val internetConnectionDialog: Resettable,
    eventPublisher: ViewModelEventPublisher,
    val fullScreenConnector: FullscreenEvents
) :
    ViewTreeObserver.OnGlobalLayoutListener,
    LifecycleObserver,
    JSAlertDialogHost,
    CoroutineScope,
    Resettable by internetConnectionDialog,
    ConnectionChangeListener,
    PresenterCallback by LifecycleHandler(eventPublisher, scope),
    ActivityResultHandler by ImageCapturer(),
    FullscreenPresenter,
    FullscreenEvents by fullScreenConnector,
    DraraTixActivityListener
{

    // When true, onStop also launches AdRewardedCoroutine; onDestroy launches it whatever this
    // flag holds.
    internal var shouldNotifyOnStop = false

    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
    // This is a supervisor child of the supplied scope's job, so cancelling that scope cancels
    // every coroutine launched here, while one failing coroutine does not cancel its siblings.
    internal val job: Job = SupervisorJob(scope.coroutineContext[Job])
    // The overlay is built around the host activity, and storePicture is routed to it.
    internal val draraTixOverlay: BrowserCallbacks = OverlayAdapter(activity, true)

    internal var webView: DraraTixWebView
    internal lateinit var layout: RelativeLayout
    internal var offerCancelDialog: AlertDialog? = null
    internal val alertDialogPresenter = JSAlertDialogPresenter(JSAlertDialogView(), this, this)

    // Each launch in this class therefore runs on the main dispatcher under this controller's
    // supervisor job, so those coroutines may touch views directly.
    override val coroutineContext: CoroutineContext
        get() = this.job + this.mainDispatcher + CoroutineName("DraraTixBaseViewController")

    // Last reported layout size, only changes are forwarded to the fullscreen connector
    private var lastWidth = 0
    private var lastHeight = 0

    internal var isReady = false

    // Order matters here: the connector receives its FullscreenViewDispatcher before the web view
    // exists, and the web view is then created and initialized with the same publisher identifier
    // and configuration. The global listener list holds only a weak reference, so it does not keep
    // this controller alive. When DraraTixGlobals.controller is null, no registration happens.
    init {
        fullScreenConnector.setNativeObject(FullscreenViewDispatcher(this, this))
        DraraTixGlobals.controller?.activityListeners?.add(WeakReference(this))
        webView = webViewFactory.createWebView(
            fullScreenConnector.publisherIdentifier,
            baseAd.webViewConfiguration
        )
        webView.setContainingActivity(activity)
        webView.initialize(fullScreenConnector.publisherIdentifier, baseAd.webViewConfiguration)
        // Starting at -1 rather than 0 makes sure the first layout pass is always reported, even
        // one that measures 0 by 0.
        lastWidth = -1
        lastHeight = -1
    }

    // The negative button carries the exit action. The positive button has no listener, so
    // pressing it only closes the dialog, as AlertDialog does by default. Back or a touch outside
    // cancels the dialog without exiting.
    private fun showOfferCancelAlertDialog(
        message: String,
        negativeText: String,
        positiveText: String
    ) {
        DraraTixLog.d("DraraTixBaseViewController", "Displaying offerCancelAlertDialog")

        // On an exit click, the dialog is dismissed if it is still showing, and
        // onCancelDialogExitPressed is then launched on the main dispatcher either way.
        val onClickListener = DialogInterface.OnClickListener { dialog, _ ->
            if (offerCancelDialog?.isShowing == true) { dialog.dismiss() } ; launch { onCancelDialogExitPressed() }
        }

        val dialogWrapper = DialogClickListenerWrapper(onClickListener)

        val builder = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(positiveText, null)
            .setNegativeButton(negativeText, dialogWrapper)
            .setCancelable(true)
            .setOnCancelListener { dialog -> dialog.dismiss() }

        // The dialog is kept in a field so that onDestroy can dismiss it.
        offerCancelDialog = builder.create()
        offerCancelDialog?.let {
            it.setCanceledOnTouchOutside(true)
            // On a finishing activity the dialog is still created and stored but not shown; the
            // click wrapper is attached in both cases.
            if (!activity.isFinishing) {
                DraraTixLog.d("DraraTixBaseViewController", "Displaying offerCancelAlertDialog")
                it.show()
            } else {
                DraraTixLog.d("DraraTixBaseViewController", "Not displaying offerCancelAlertDialog because activity is finishing")
            }
            dialogWrapper.attachTo(it)
        }
    }

    override suspend fun showCancelDialog(message: String, exitButton: String, continueButton: String) {
        // This switches to the main thread before the dialog is built, because callers of this
        // suspend function may run on another dispatcher. exitButton becomes the negative button
        // and continueButton the positive one.
        withContext(Dispatchers.Main) {
            showOfferCancelAlertDialog(message, exitButton, continueButton)
        }
    }

    override fun onConnectionChanged(connected: Boolean) {
        launch { withContext(Dispatchers.Main) {
        } }
    }

    override fun onCloseRequested() {
        activity.finish()
    }

    internal open fun onCreate(savedInstanceState: Bundle) {
    }

    // This must run before any code that reads layout; until then, reading it throws
    // UninitializedPropertyAccessException.
    internal open fun setUpLayout() {

        // Force the background to black
        layout = RelativeLayout(activity)

        // The fixed resource id lets this root be found by id.
        layout.id = R.id.draratix_root_layout
        layout.setBackgroundColor(Color.BLACK)

        val layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        // Both axes use match-parent, so the black root fills the activity's content area.
        activity.setContentView(layout, layoutParams)
    }

    /**
     * Forwards permission request results to the fullscreen connector.
     *
     * @param permissionResults The permission results.
     * @param permissionsRequestCode The request code for the permission request.
     */
    fun handlePermissionResults(
        permissionResults: ArrayList<PermissionResult>,
        permissionsRequestCode: Int
    ) {
        fullScreenConnector.sendPermissionResponse(permissionResults, permissionsRequestCode)
    }

    /**
     * Dismisses the open dialogs and cleans up when the activity is destroyed.
     */
    open fun onDestroy() {
        showMessage("onDestroy")

        // Both the script alert dialog and the cancel dialog are dismissed here so that neither
        // outlives the activity; a null dialog is skipped.
        alertDialogPresenter.view.dialog?.dismiss()

        offerCancelDialog?.dismiss()

        // This resets the internet connection dialog, which also backs this class's Resettable
        // delegation.
        internetConnectionDialog.reset()

        // AdRewardedCoroutine and DestroyViewCoroutine run as separate coroutines, so neither waits for the
        // other or depends on its result.
        launch {
            AdRewardedCoroutine(this@DraraTixBaseViewController).run()
        }
        launch {
            DestroyViewCoroutine(this@DraraTixBaseViewController).run()
        }
    }

    fun onStop() {
        showMessage("onStop")
        // The connector is told the container is hidden, then network callbacks and size reports
        // are detached, and only after that is the flag checked.
        fullScreenConnector.onContainerVisibleChange(false)
        networkConnectionMonitor.removeListener(this)
        layout.viewTreeObserver.removeOnGlobalLayoutListener(this)

        if (shouldNotifyOnStop) {
            launch {
                AdRewardedCoroutine(this@DraraTixBaseViewController).run()
            }
        }
    }

    /**
     * Closes the new window (DraraTixWebViewWithClosableNavBar, its close button and back press, and
     * Utils.openUrlInNewActivity call this) and, when asked, tells the view model the browser is gone.
     */
    open fun removeNewClosableWebViewAndResumeOffer(shouldExecuteOfferResume: Boolean) {
        // The new-window container is found by its fixed id; if none is attached, nothing is
        // removed. The resume notice depends only on the flag, not on whether a view was found.
        layout.findViewById<View>(DraraTixWebViewWithClosableNavBar.DRARATIX_NEW_WINDOW_LINEAR_LAYOUT)?.let { layout.removeView(it) }
        if (shouldExecuteOfferResume) fullScreenConnector.onClearBrowserRequest()
    }

    /**
     * Hands a url that no browser screen shows (not http, https, about or javascript) to the app
     * registered for it; true when one took it, so the web view does not load it.
     */
    fun startNewActivityIfApplicable(view: WebView, url: String, fromNewWindow: Boolean): Boolean =
        !Utils.isSupportedUriForBrowserActivity(Uri.parse(url).scheme) && Utils.openUrlInNewActivity(activity, url, this)

    // The steps the script asks for through FullscreenViewDispatcher, each run by its own part.
    override suspend fun finishView() = ViewFinisher(this).run()

    override suspend fun showErrorDialog(message: String) = ShowOkDialogLambda(this, message)(this)

    // Both setClosable and useCustomClose pass their flag straight to CustomCloseButtonToggle.
    override suspend fun setClosable(closable: Boolean) = CustomCloseButtonToggle(closable, this)()

    override suspend fun permissionRequest(permissions: String, permissionId: Int) =
        RequestPermissionsCoroutine(permissions, this, permissionId).run()

    override suspend fun reportPowerState() = ReportPowerStateCoroutine(this).run()

    override suspend fun startOMSession(args: String) = StartOmSessionLambda(this, args)(this)

    override suspend fun endOMSession() = EndOmSessionCoroutine(this).run()

    override suspend fun dismissOfferCancellationDialog() = DismissCancellationDialogCoroutine(this).run()

    override suspend fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientationChange: String) =
        SetOrientationCoroutine(forceOrientationChange, this, allowOrientationChange).run()

    override suspend fun openShareSheet(data: String) = OpenShareSheetCoroutine(this, data).run()

    override suspend fun createCalendarEvent(data: String) = CreateCalendarEventCoroutine(this, data).run()

    // This request is handled by the overlay built at construction rather than by a helper object.
    override suspend fun storePicture(url: String) = draraTixOverlay.storePicture(url)

    override suspend fun showNativePopup(messageResource: Int) = ShowToastLambda(this, messageResource)(this)

    override suspend fun openOutSideApplication(url: String) = OpenExternalUrlCoroutine(this, url).run()

    override suspend fun showDialog(jsonConfiguration: String) = ShowAlertDialogLambda(this, jsonConfiguration)(this)

    override suspend fun useCustomClose(isCustomClose: Boolean) = CustomCloseButtonToggle(isCustomClose, this)()

    // The host activity is handed to the ImageCapturer that backs this class's
    // ActivityResultHandler delegation.
    override suspend fun captureImage() = attachActivity(activity)

    override suspend fun draraTixBrowserClosed() = BrowserClosedCoroutine(this).run()

    override suspend fun showDraraTixBrowser(viewModelIdentifier: String) =
        ShowDraraTixBrowserLambda(this, viewModelIdentifier)(this)

    override suspend fun showPlatformBrowser(url: String) = ShowPlatformBrowserLambda(this, url)(this)

    // For example, a first pass at 1080 by 1920 px differs from the starting -1 by -1 and is
    // reported. A later pass at the same size returns early, and a rotation to 1920 by 1080 is
    // reported again.
    override fun onGlobalLayout() {
        val width = layout.width
        val height = layout.height

        if (lastHeight == height && lastWidth == width) {
            return
        }

        lastHeight = height
        lastWidth = width

        // Each pixel size is converted by pxToDp and rounded down, so a width of 360.7 dp is
        // reported as 360.
        fullScreenConnector.onContainerSizeChange(
            floor(pxToDp(lastWidth, activity.baseContext)).toInt(),
            floor(pxToDp(lastHeight, activity.baseContext)).toInt()
        )
    }
}
