/*
 * Runs a full-screen MRAID ad inside an activity: it extends the offer web view controller and
 * serves as the command executor that the JavaScript bridge calls into. Construction registers the
 * controller as the full-screen callback, and for preloaded web views it also prepares and starts
 * their display. setupLayout then adds a 1x1 close view and binds the bridge, and onPageReady
 * reports capabilities, sizes, the DEFAULT state and the ready event to the MRAID delegate. Ad
 * commands each run in a coroutine launched on the controller itself, and picture saving passes
 * through a permission request with code 1 plus pendingImageUrl. dismiss marks the ad hidden and
 * returns preloaded views to mraidController.
 */
package com.draratix.android.sdk.activity

import com.iab.omid.library.jungroup.adsession.FriendlyObstructionPurpose as g
import com.draratix.android.sdk.api.data.AdUnit as Ad
import ads.sdk.core.internal.mraid.CalendarEventControllerIf
import ads.sdk.core.internal.mraid.MraidDelegate
import ads.sdk.core.internal.mraid.MraidState
import com.draratix.android.sdk.network.NetworkConnectionMonitor
import com.draratix.android.sdk.powersavemode.PowerSaveObserver as PowerSaveMode
import com.draratix.android.sdk.preload.MraidController
import ads.sdk.core.internal.preload.MraidPreloadedWebView
import com.draratix.android.sdk.presentation.ActivityResultListener
import ads.sdk.core.internal.presentation.WebViewPresentationCustomEventController
import com.draratix.android.sdk.analytics.AdProgressTracker as AdProgressTracking
import ads.sdk.core.internal.tracking.AdViewTracker
import com.draratix.android.sdk.utility.DetachableClickListener
import ads.sdk.core.internal.utility.ImageSaveSupport
import com.draratix.android.sdk.utility.Resettable as InternetConnectionDialog
import ads.sdk.core.internal.utility.MraidCommandExecutor
import com.draratix.android.sdk.utility.MraidJSInterface
import ads.sdk.core.internal.utility.PictureSaveResult
import ads.sdk.core.internal.utility.StorePictureManager
import com.draratix.android.sdk.utility.Utils
import com.draratix.android.sdk.webview.DraraTixWebView as AdWebView
import ads.sdk.core.internal.web.AdWebViewClient
import ads.sdk.core.internal.web.DefaultPageReadyTimer
import ads.sdk.core.internal.web.JsonFieldReaderHelper
import ads.sdk.core.internal.web.PageReadyTimer
import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.draratix.android.R
import com.draratix.android.sdk.analytics.AdClosedAction
import com.draratix.android.sdk.analytics.ClientErrorControllerIf
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.mraid.CalendarEventController
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.videoplayer.DraraTixVideoPlayerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Activity-Logic for MRAID ads.
 * @param activity: activity calling the controller
 * @param bundle: Bundle passed in from the [activity]'s onCreate()
 * @param ad: the [Ad] to be displayed
 * @param draraTixBaseViewControllerListener: pass in a listener to get activity state
 * @param networkController: network interaction logic
 * @param mraidController: receives the preloaded web view back when the ad is dismissed
 * @param mraidJSInterface: mraid JavaScriptInterface
 * @param webViewClient: client of the ad's web view
 * @param mraidDisplayType Tells us whether the ad is a displayed preloaded ad.
 * @param catalogFrameParams catalog frame params related to the ad.
 * @param adViewTracker the AdViewTracker instance.
 * @param storePictureManager implementation to save pictures.
 * @param mraidDelegate receives the MRAID state, properties and commands for the web view.
 * @param calendarEventController to handle saving events to calendar
 * @param pageReadyTimer timer that tracks pending page readiness
 */
class DraraTixMraidViewController(
    activity: AppCompatActivity,
    bundle: Bundle?,
    ad: Ad,
    draraTixBaseViewControllerListener: DraraTixBaseViewController.Listener,
    networkController: NetworkController,
    val mraidController: MraidController,
    webView: AdWebView,
    private val mraidJSInterface: MraidJSInterface,
    webViewClient: AdWebViewClient,
    val mraidDisplayType: DisplayType,
    clientErrorController: ClientErrorControllerIf,
    activityResultListener: ActivityResultListener,
    timeoutMs: Long,
    catalogFrameParams: String,
    adViewTracker: AdViewTracker?,
    var storePictureManager: StorePictureManager = JsonFieldReaderHelper.createStorePictureManager(networkController, activity.applicationContext),
    val mraidDelegate: MraidDelegate,
    private val calendarEventController: CalendarEventControllerIf = CalendarEventController(),
    powerSaveMode: PowerSaveMode,
    adProgressTracking: AdProgressTracking,
    scope: CoroutineScope,
    assert: ThreadAssert,
    pageReadyTimer: PageReadyTimer = DefaultPageReadyTimer(scope),
    webViewPresentationCustomEventController: WebViewPresentationCustomEventController,
    networkConnectionMonitor: NetworkConnectionMonitor,
    internetConnectionDialog: InternetConnectionDialog
) : DraraTixOfferWebViewController(
    activity,
    bundle,
    ad,
    draraTixBaseViewControllerListener,
    webView,
    webViewClient,
    clientErrorController,
    activityResultListener,
    timeoutMs,
    catalogFrameParams,
    adViewTracker,
    powerSaveMode,
    adProgressTracking,
    pageReadyTimer,
    assert,
    scope,
    webViewPresentationCustomEventController,
    networkConnectionMonitor,
    internetConnectionDialog), DraraTixBaseFullScreenWebViewController.Callback, MraidCommandExecutor {

    companion object {
        /**
         * Returns true when at least one activity resolves the intent, and treats a
         * NullPointerException from the package manager query as no handler. onPageReady uses it
         * to build the sms, tel and calendar support flags.
         */
        private fun isPackageHandlerAvailable(context: Context, intent: Intent): Boolean {
            return try {
                context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()
            } catch (e: NullPointerException) {
                false
            }
        }

        /**
         * Shows an alert with only an OK button, and only while the controller's activity is not
         * finishing. messageId holds the message text itself, as setMessage receives it.
         */
        private fun showAlertDialog(controller: DraraTixMraidViewController, context: Context, messageId: String) {
            if (!controller.getActivity().isFinishing) {
                AlertDialog.Builder(context)
                    .setMessage(messageId)
                    .setNegativeButton(context.getString(android.R.string.ok), null)
                    .setCancelable(true)
                    .show()
            }
        }
    }

    // Decides whether the web view is an MraidPreloadedWebView handed over already loaded. That
    // choice controls the casts in init, dismiss and loadAd, and whether onContentDisplayed
    // reaches the base class.
    enum class DisplayType {
        PRELOADED_DISPLAYED,
        NON_PRELOADED_DISPLAYED,
    }

    // Invisible 1x1 view whose click closes the ad. It is assigned only in setupLayout, so
    // startOMSession and useCustomClose throw on the lateinit access if they run before it.
    lateinit var close1x1Pixel: View

    // Kept so that onDestroy can dismiss a save dialog that is still open.
    var saveImageDialog: AlertDialog? = null
    // URL held while the storage permission request with code 1 is pending. onPermissionGranted
    // consumes it, and onPermissionDenied clears it.
    private var pendingImageUrl: String? = null

    // Set when the video player activity is started, so that the backgrounding this causes is not
    // reported. The next sendInProgressTrackingEvent clears it.
    private var isVideoPlayerOpening = false

    init {
        setCallback(this)

        // The cast holds only for a preloaded web view, so a different view type in
        // PRELOADED_DISPLAYED mode throws ClassCastException here.
        if (mraidDisplayType == DisplayType.PRELOADED_DISPLAYED) {
            val mraidNative = webView as MraidPreloadedWebView
            mraidNative.prepareForDisplay()
            mraidNative.startDisplay()
        }
    }

    /**
     * Creates a 1x1 px clickable view in the upper right of the ad rendered on the screen. When clicked, the offer will be closed.
     */
    @SuppressLint("AddJavascriptInterface")
    override fun setupLayout() {
        super.setupLayout()
        // When getMraidComponent returns non-null, the controller dismisses at once and builds
        // neither the close pixel nor the bridge.
        if (getMraidComponent() != null) {
            dismiss()
            return
        }

        close1x1Pixel = View(getActivity())
        // Generate a unique view id, wrapping around after 0xFFFFFF
        var initialViewId: Int
        // Compare-and-set loop on the shared counter: it reads the value, computes the successor
        // and retries if another thread changed the counter in between. A counter at 5 gives this
        // view id 5 and stores 6, while a counter at 0xFFFFFF gives id 0xFFFFFF and stores 1.
        do {
            initialViewId = Utils.nextGeneratedId.get()
            var nextGeneratedId: Int = initialViewId + 1
            if (nextGeneratedId > 0xFFFFFF) {
                nextGeneratedId = 1
            }
        } while (!Utils.nextGeneratedId.compareAndSet(initialViewId, nextGeneratedId))
        close1x1Pixel.id = initialViewId
        close1x1Pixel.setOnClickListener(CloseButtonClickListener(this))
        // A 1dp square anchored at the top right, inset 15dp from the top edge and 15dp from the
        // right edge.
        val layoutParams = RelativeLayout.LayoutParams(JsonFieldReaderHelper.dpToPx(1, getContext()), JsonFieldReaderHelper.dpToPx(1, getContext()))
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams.setMargins(0, JsonFieldReaderHelper.dpToPx(15, getActivity()), JsonFieldReaderHelper.dpToPx(15, getActivity()), 0)
        getRootLayout().addView(close1x1Pixel, layoutParams)

        // Removing the name before adding it binds "mraidJSInterface" to this controller's
        // interface and replaces any earlier binding on a reused web view.
        getWebView().removeJavascriptInterface("mraidJSInterface")
        getWebView().addJavascriptInterface(mraidJSInterface, "mraidJSInterface")
        // Routes bridge calls to this controller's MraidCommandExecutor overrides such as open,
        // close and storePicture.
        mraidJSInterface.setCommandExecutor(this)
        // Passes each web view visibility change to the delegate as the MRAID viewable flag.
        getWebView().setVisibilityChangedListener {
            mraidDelegate.setViewable(it)
        }
    }

    override fun startOMSession(sessionData: String) {
        super.startOMSession(sessionData)
        // Registers the close pixel with the ad view tracker as a friendly obstruction on the main
        // dispatcher. Nothing happens when there is no tracker.
        launch(Dispatchers.Main) {
            getAdViewTracker()?.addFriendlyObstruction(close1x1Pixel, g.CLOSE_AD, "1x1 Close Ad Tracking Pixel")
        }
    }

    override fun onDestroy() {
        // Closes any save dialog still on screen before the scope is cancelled and the base
        // teardown runs.
        saveImageDialog?.dismiss()
        // cancel the controller scope since we are dismissing the ad
        cancel()
        super.onDestroy()
    }

    override fun onPermissionGranted(requestCode: Int) {
        // Reads the property into a local so the null check holds. Code 1 is the request code both
        // storage permission requests in this class use, and after a grant the image is saved
        // directly without showing the dialog again.
        val tempImageUrl = pendingImageUrl
        if (requestCode == 1 && tempImageUrl != null) {
            saveImage(tempImageUrl)
            pendingImageUrl = null
        }
        super.onPermissionGranted(requestCode)
    }

    override fun onPermissionDenied(requestCode: Int) {
        // A denial drops the pending URL, so a later grant for code 1 cannot save a stale image.
        if (requestCode == 1) {
            pendingImageUrl = null
        }
        super.onPermissionDenied(requestCode)
    }

    override fun dismiss() {
        // The ad learns it is hidden and no longer viewable before the base dismissal runs. A
        // preloaded view is then handed back to mraidController.
        mraidDelegate.setState(MraidState.HIDDEN)
        mraidDelegate.setViewable(false)
        if (mraidDisplayType == DisplayType.PRELOADED_DISPLAYED) {
            mraidController.release(getWebView() as MraidPreloadedWebView)
        }
        super.dismiss()
    }

    /**
     * Reports the current screen and web view size to the MRAID delegate.
     */
    override fun onGlobalLayout() {
        updateScreenSize()
    }

    override fun onPageReady(packageName: String?, useDefaultPackage: Boolean) {
        // Each flag checks for an activity that can handle its intent: viewing an sms: URI,
        // dialing a tel: URI, and inserting an item of the calendar event type.
        val smsHandlerAvailable = isPackageHandlerAvailable(
            getActivity(),
            Intent(Intent.ACTION_VIEW).setData(Uri.parse("sms:"))
        )
        val telHandlerAvailable = isPackageHandlerAvailable(
            getActivity(),
            Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:"))
        )
        val calenderPackageHandlerAvailable = isPackageHandlerAvailable(
            getActivity(),
            Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event")
        )
        val canSaveImages: Boolean = ImageSaveSupport.isSupported(getActivity())
        // Video autoplay counts as supported only when this activity's manifest info carries
        // FLAG_HARDWARE_ACCELERATED.
        val canVideoAutoPlay: Boolean = (getActivity().packageManager.getActivityInfo(
            getActivity().componentName,
            0
        ).flags and ActivityInfo.FLAG_HARDWARE_ACCELERATED) != 0
        mraidDelegate.setSupports(
            smsHandlerAvailable,
            telHandlerAvailable,
            calenderPackageHandlerAvailable,
            canSaveImages,
            canVideoAutoPlay
        )
        // The order matters: capabilities and sizes are set before the state becomes DEFAULT and
        // the ready event fires, so the ad sees them when it gets ready. Viewable is set last.
        updateScreenSize()
        mraidDelegate.setState(MraidState.DEFAULT)
        mraidDelegate.runCommand("fireReadyEvent()")
        mraidDelegate.setViewable(true)
    }

    override fun loadAd() {
        // A preloaded page that already reported pageReady is made ready and displayed right away.
        if (mraidDisplayType == DisplayType.PRELOADED_DISPLAYED) {
            val mraidNativeView = getWebView() as MraidPreloadedWebView
            mraidNativeView.setAppJSInterface(this)
            // The page is not ready yet, so this branch only logs and displays nothing.
            if (!(getWebView() as MraidPreloadedWebView).pageReadyCalled) {
                DraraTixLog.d("pageReady for preloaded mraid ad not called yet so starting new pageReady timer")
            } else {
                // For a page that is already ready, this runs the ready sequence with a null
                // package and the default flag, then displays without going through the base
                // loadAd.
                onPageReady(null, true)
                displayContent()
            }
        } else {
            super.loadAd()
        }
    }

    override fun onContentDisplayed() {
        // Skipped for preloaded ads.
        if (mraidDisplayType != DisplayType.PRELOADED_DISPLAYED) {
            super.onContentDisplayed()
        }
    }

    /**
     * View logic for saving images. Shows a dialog; on confirmation the image is saved if write storage
     * permission has been given, otherwise the permission is requested.
     * @param imageUrl: url pointing to the image resource
     */
    fun showSaveImageDialog(context: Context, imageUrl: String) {
        // The caller must be on the main thread, and the assertion checks this before the dialog
        // is built.
        getThreadAssert().runningOnMainThread()
        // On confirmation, the image is saved if permission exists. Otherwise the URL is stashed
        // and permission is requested with code 1, whose result arrives in onPermissionGranted or
        // onPermissionDenied.
        val detachableClickListener = DetachableClickListener(DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            if (Utils.hasWriteExternalStoragePermission(context)) {
                saveImage(imageUrl)
            } else {
                pendingImageUrl = imageUrl
                ActivityCompat.requestPermissions(getActivity(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            }
        })

        saveImageDialog = AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.draratix_save_image_title))
            .setMessage(context.getString(R.string.draratix_download_image_to_gallery_message))
            .setNegativeButton(context.getString(android.R.string.cancel), null) // Simple dismiss.
            .setPositiveButton(context.getString(android.R.string.ok), detachableClickListener)
            .setCancelable(true)
            .create()

        val dialog = saveImageDialog
        // The dialog is shown only while the activity is not finishing, but it stays stored either
        // way so onDestroy can dismiss it.
        if (!getActivity().isFinishing && dialog != null) {
            dialog.show()
        }

        // Ties the wrapped click listener to this dialog through clearOnDetach, and does so only
        // when a dialog was created.
        dialog?.let { detachableClickListener.clearOnDetach(it) }
    }

    fun saveImage(uri: String) {
        launch {
            // savePicture suspends inside the coroutine. Success shows a short toast and failure
            // shows an OK alert, and both are skipped once the activity is finishing.
            val result = storePictureManager.savePicture(uri)
            when (result) {
                is PictureSaveResult.Success -> {
                    if (!getActivity().isFinishing) {
                        Toast.makeText(getContext(), getContext().getString(R.string.draratix_image_saved_to_gallery), Toast.LENGTH_SHORT).show()
                    }
                }
                is PictureSaveResult.Failure -> {
                    if (!getActivity().isFinishing) {
                        showAlertDialog(
                            controller = this@DraraTixMraidViewController,
                            context = getActivity(),
                            messageId = getContext().getString(R.string.draratix_unable_to_save_image)
                        )
                    }
                }
            }
        }
    }

    /**
     * Closes the ad on an MRAID close request.
     */
    override fun close() {
        // Closes through closeAd and reports MRAID_CLOSE as the close action.
        launch { closeAd(AdClosedAction.MRAID_CLOSE) }
    }

    override fun open(url: String) {
        launch {
            // A click is reported only when openUrl returns true and the URL is valid; every
            // other outcome is logged as an error.
            if (JsonFieldReaderHelper.openUrl(getActivity(), url) && JsonFieldReaderHelper.isValidUrl(url)) {
                onAdClicked()
                getClickReporter()?.reportClick(url)
            } else {
                DraraTixLog.e("Error opening url - $url")
            }
        }
    }

    override fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientation: String) {
        launch {
            // Precedence runs as follows: forced portrait, then forced landscape (sensor
            // landscape, either side), then locking to the current orientation when change is
            // disallowed, and only after that "none", which follows the sensor. ("none", false)
            // locks to the current orientation, ("none", true) follows the sensor, and any other
            // string with true leaves the orientation unchanged.
            if (forceOrientation == "portrait") {
                getOrientationHandler().setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            } else if (forceOrientation == "landscape") {
                getOrientationHandler().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            } else if (!allowOrientationChange) {
                val resolvedOrientation = Utils.OrientationHelper.getOrientation(getActivity())
                getOrientationHandler().setOrientation(resolvedOrientation)
            } else if (forceOrientation == "none") {
                getOrientationHandler().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
            }
        }
    }

    @ExperimentalCoroutinesApi
    override fun playVideo(url: String) {
        launch {
            // The flag is set before the player starts, so the background event that the launch
            // triggers is suppressed. The video URL travels as an intent extra.
            isVideoPlayerOpening = true
            getActivity().startActivity(
                Intent(
                    getActivity(),
                    DraraTixVideoPlayerActivity::class.java
                ).putExtra("com.draratix.android.VIDEO_URL", url)
            )
        }
    }

    override fun useCustomClose(show: Boolean) {
        launch {
            // Per MRAID useCustomClose, true means the ad draws its own close control, so the
            // pixel is hidden. False makes it visible again.
            if (show) {
                close1x1Pixel.visibility = View.GONE
            } else {
                close1x1Pixel.visibility = View.VISIBLE
            }
        }
    }

    override fun createCalendarEvent(params: String) {
        launch {
            // Passes the raw params string and the current context to the calendar controller,
            // which handles them from there.
            calendarEventController.createCalendarEvent(params, getContext())
        }
    }

    override fun storePicture(uri: String) {
        launch {
            // A missing manifest declaration is only logged, and so is a NameNotFoundException. In
            // both cases the flow continues to the runtime permission check below.
            try {
                val packageInfo = Utils.getRequestedPermissions(getContext())
                if (!packageInfo.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    DraraTixLog.e("Unable to save picture. \n" +
                            "WRITE_EXTERNAL_STORAGE permission is not declared in AndroidManifest.xml")
                }
            } catch (e: PackageManager.NameNotFoundException) {
                DraraTixLog.e(e)
            }

            // With permission, the user sees the confirmation dialog first. Without it, permission
            // is requested, and a later grant saves through onPermissionGranted with no dialog.
            if (Utils.hasWriteExternalStoragePermission(getActivity())) {
                showSaveImageDialog(getActivity(), uri)
            } else {
                pendingImageUrl = uri
                ActivityCompat.requestPermissions(getActivity(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            }
        }
    }

    override fun sendBackgroundedProgressEvent() {
        // The background event is suppressed while the video player is opening.
        if (!isVideoPlayerOpening) {
            super.sendBackgroundedProgressEvent()
        }
    }

    override fun sendInProgressTrackingEvent() {
        // The first in-progress event after the player opens only resets the flag and sends
        // nothing. Later events go to the base class.
        if (isVideoPlayerOpening) {
            isVideoPlayerOpening = false
        } else {
            super.sendInProgressTrackingEvent()
        }
    }

    fun updateScreenSize() {
        // The screen size comes from the display metrics and the current size from the web view
        // container, and all four values are converted to dp before reaching the delegate. The
        // container reports 0 by 0 before its first layout.
        val displayMetrics = getContext().resources.displayMetrics
        val screenWidth: Int = JsonFieldReaderHelper.pxToDp(displayMetrics.widthPixels, getContext())
        val screenHeight: Int = JsonFieldReaderHelper.pxToDp(displayMetrics.heightPixels, getContext())
        val currentWebViewWidth: Int = JsonFieldReaderHelper.pxToDp(getWebViewContainer().width, getContext())
        val currentWebViewHeight: Int = JsonFieldReaderHelper.pxToDp(getWebViewContainer().height, getContext())
        mraidDelegate.setScreenSize(
            screenWidth,
            screenHeight,
            currentWebViewWidth,
            currentWebViewHeight
        )
    }
}
