package com.draratix.android.sdk.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.draratix.android.sdk.analytics.AdProgressTracker
import com.draratix.android.sdk.analytics.AnalyticsEvent
import com.draratix.android.sdk.api.data.Ad
import com.draratix.android.sdk.assert_.ThreadAssert
import com.draratix.android.sdk.core.js.JsEngine
import com.draratix.android.sdk.fullscreen.FullscreenEvent
import com.draratix.android.sdk.network.NetworkConnectionMonitor
import com.draratix.android.sdk.om.OmSession
import com.draratix.android.sdk.powersavemode.PowerSaveModeObserver
import com.draratix.android.sdk.presentation.AdState
import com.draratix.android.sdk.presentation.PresentationHandler
import com.draratix.android.sdk.presentation.PresentationStatusProvider
import com.draratix.android.sdk.utility.DialogButtonListener
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.InternetConnectionDialog
import com.draratix.android.sdk.webview.AdWebView
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/**
 * base implementation for DraraTix presentation layer controller
 *
 * @property activity [AppCompatActivity] - parent activity for this view
 * @property viewControllerListener [ViewControllerListener] - implementation of class providing
 * ability to  exit ad experience
 * @property activityResultListener [PresentationHandler] for monitoring when the parent activity receives a new result
 * @property placementName [String] placement name this controller is associated with
 * @property powerSaveModeObserver [PowerSaveModeObserver] represent the power save mode state
 * @property adProgressTracking [AdProgressTracker] implementation for tracking ad progress
 * @property webView [AdWebView] - where the ad will render, provided by DraraTix
 * @property omController [OmSession]
 * @property baseAd [Ad] object - model representing an ad response, communicated by parsed json
 * @property scope [CoroutineScope]
 * @property threadAssert instance of [ThreadAssert]
 * @property networkConnectionMonitor: instance of [NetworkConnectionMonitor]
 * @property internetConnectionDialog instance of [InternetConnectionDialog]
 * @property adStateTracker: instance of [PresentationStatusProvider]
 * @property jsEngine instance of [JsEngine]
 * @property subscribeToFullscreenStream shared flow that provides full screen events
 * @property catalogFrameParams [String] parameters sent with the catalog frame request
 */
abstract class DraraTixBaseViewController(
    protected val activity: AppCompatActivity,
    savedInstanceState: Bundle?,
    protected var viewControllerListener: ViewControllerListener,
    private val activityResultListener: PresentationHandler,
    protected val placementName: String,
    private val powerSaveModeObserver: PowerSaveModeObserver,
    protected val adProgressTracking: AdProgressTracker,
    protected val webView: AdWebView,
    protected val omController: OmSession?,
    val baseAd: Ad,
    protected val scope: CoroutineScope,
    protected val threadAssert: ThreadAssert,
    protected val networkConnectionMonitor: NetworkConnectionMonitor,
    protected val internetConnectionDialog: InternetConnectionDialog,
    protected val adStateTracker: PresentationStatusProvider,
    protected val jsEngine: JsEngine,
    private val subscribeToFullscreenStream: SharedFlow<FullscreenEvent>,
    protected var catalogFrameParams: String? = null
    ) {

    /**
     * thank you url, loaded once the payout is complete
     */
    protected var thankYouUrl: String? = null
    /**
     * only set this when restoring, continue from state after activity recreation
     */
    protected var recoveryParam: String? = null
    /**
     * indicates that the payout for this ad is complete
     */
    protected var payoutComplete: Boolean = false
    /**
     * indicates that the ad is complete; raising it moves the ad state to finished
     */
    private val adCompletedDelegate = BooleanChangeObserver(false, this)
    /**
     * Setting this to true moves adState to Finished; setting it to false changes nothing. While
     * true, exiting skips the cancellation dialog.
     */
    protected var adCompleted: Boolean by adCompletedDelegate
    /**
     * when raised, the ad experience is exited without the offer cancellation dialog
     */
    protected var disableDialog: Boolean = false
    /**
     * root layout holding the ad content
     */
    protected val layout: RelativeLayout = RelativeLayout(activity)
    /**
     * to constraint ad to ad container in the center of the screen
     */
    protected val adViewLayout = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT
    )
    /**
     * indicates to base class that ad is closeable
     */
    private var closeable: Boolean = false

    /**
     * Every assignment reaches the tracker, including one that repeats the current state.
     */
    private val adStateDelegate = AdStateObserver(AdState.Initialized, this)
    protected var adState: AdState by adStateDelegate

    /**
     * protected dialog variable - used to keep a reference to dialog to dismiss later when ad is complete
     * alert dialog which presents offer cancellation option
     */
    protected var alertDialog: AlertDialog? = null

    /**
     * provides a hook method to cause the ad to complete
     * used when the ad activity is exited, whether it be gracefully or ungracefully
     */
    fun finishAd() {
        // Always uses the default exit event; the listener decides how the experience is torn
        // down.
        viewControllerListener.exitAdExperience(
            this,
            AnalyticsEvent.EXITEXPERIENCE_DEFAULT
        )
    }

    /**
     * sets whether the ad can be closed
     */
    fun setClosable(closable: Boolean) {
        closeable = closable
    }

    /**
     * restores the controller from [savedInstanceState]
     */
    open fun restoreState(savedInstanceState: Bundle) {
    }

    /**
     * builds the view hierarchy for the ad content
     */
    open fun createLayout() {
        // setContentView replaces the whole activity content, so subclasses call this before
        // adding their own views.
        activity.setContentView(layout, adViewLayout)
    }

    abstract fun onStart()

    fun closeAd() {
    }

    /**
     * Evaluate a script within the ad html, after the html and app have indicated ready
     *
     * @property script [String] to be evaluated
     */
    abstract fun evaluateScript(script: String)

    /**
     * Passes every [AdState] change on to the ad state tracker.
     */
    private class AdStateObserver(
        initialValue: AdState,
        private val controller: DraraTixBaseViewController
    ) : ObservableProperty<AdState>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: AdState, newValue: AdState) {
            // The tracker receives only the new state; the old one is not passed on.
            controller.adStateTracker.addListener(newValue)
        }
    }

    /** Moves the ad state to [AdState.Finished] when the observed value is raised */
    private class BooleanChangeObserver(initialValue: Boolean, private val controller: DraraTixBaseViewController) :
        ObservableProperty<Boolean>(initialValue) {

        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            when {
                // Only a raise to true acts; lowering the flag leaves adState untouched.
                newValue -> controller.adState = AdState.Finished
            }
        }
    }

    /**
     * Shows the offer cancellation dialog when one is available,
     * otherwise tracks [event] and finishes the ad.
     */
    class ExitAdExperience(
        private val event: AnalyticsEvent,
        private val controller: DraraTixBaseViewController
    ) {
        suspend fun exitAdExperience() {
            DraraTixLog.d("exitAdExperience: $event")
            // Any one of these skips the dialog: the ad is done, there is no dialog to show, or
            // the dialog was disabled.
            if (controller.adCompleted || controller.baseAd.cancellationDialog == null || controller.disableDialog) {
                DraraTixLog.d("Finishing ad experience without dialog")
                controller.adProgressTracking.trackEvent(event)
                controller.finishAd()
            } else {
                DraraTixLog.d("Displaying offerCancelAlertDialog")
                val dialogButtonListener = DialogButtonListener(
                    DialogInterface.OnClickListener { dialog, which ->
                        showDialog(controller, dialog, which)
                    }
                )

                // Reached only when cancellationDialog was non-null in the check above.
                val alertDialog = AlertDialog.Builder(controller.activity)
                    .setMessage(controller.baseAd.cancellationDialog!!.messageText)
                    .setNegativeButton(controller.baseAd.cancellationDialog!!.exitText, dialogButtonListener)
                    .setPositiveButton(controller.baseAd.cancellationDialog!!.continueText, null)
                    .setCancelable(true)
                    .setOnCancelListener {
                        dismissDialog(it)
                    }
                    .create()
                alertDialog.setCanceledOnTouchOutside(true)
                // The dialog is still built and stored even when not shown, so alertDialog is
                // never left pointing at an older dialog.
                if (!controller.activity.isFinishing) {
                    DraraTixLog.d("Displaying offerCancelAlertDialog")
                    alertDialog.show()
                } else {
                    DraraTixLog.d("Not displaying offerCancelAlertDialog because activity is finishing")
                }
                // attachToDialog is only called on API 17 and above.
                if (Build.VERSION.SDK_INT >= 17) {
                    dialogButtonListener.attachToDialog(alertDialog)
                }
                // Kept so showDialog can tell whether it is still showing and so it can be
                // dismissed when the ad completes.
                controller.alertDialog = alertDialog
            }
        }

        /**
         * Handles the exit button: closes the dialog, records the confirmation, then finishes the
         * ad.
         */
        private fun showDialog(c: DraraTixBaseViewController, di: DialogInterface, which: Int) {
            // Dismissed only while showing, so a dialog that is already closed is not dismissed
            // twice.
            if (c.alertDialog?.isShowing == true) {
                di.dismiss()
            }
            // The click callback cannot suspend, so tracking and finishing run in the controller
            // scope. Tracking completes before finishAd is called.
            c.scope.launch {
                c.adProgressTracking.trackEvent(AnalyticsEvent.CANCELLATION_DIALOG_OK)
                c.finishAd()
            }
        }

        private fun dismissDialog(dialogInterface: DialogInterface) {
            dialogInterface.dismiss()
        }
    }
}
