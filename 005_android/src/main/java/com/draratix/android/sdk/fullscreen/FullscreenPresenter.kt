/*
 * Turns each full-screen UI request into a coroutine launched in the view controller's scope, so
 * every method returns at once and the work runs later. Most requests hand the presenter and their
 * arguments to a matching action function. The web-traffic page calls and the share, external URL,
 * custom close and browser-closed calls instead look up the controller through a weak reference
 * and call it directly. When that controller has been collected, those calls do nothing. Only the
 * four FullScreenEventListener calls switch to the main thread, and only for their final call.
 */
package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.activity.NotifyBrowserClosedAction
import com.draratix.android.sdk.activity.OpenExternalUrlCoroutine
import com.draratix.android.sdk.activity.ShareSheetCoroutine
import com.draratix.android.sdk.activity.ToggleCustomCloseAction
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The two controllers have separate roles. The controller is held only weakly and is the target of
 * direct event calls. The viewController is kept strongly and supplies the CoroutineScope by
 * delegation, so each launch below inherits its context and is cancelled together with it.
 */
class FullscreenPresenter(controller: DraraTixBaseViewController, private val viewController: DraraTixBaseViewController) :
    FullscreenActions,
    CoroutineScope by viewController {

    /**
     * get() yields null once the controller is no longer reachable, and every direct call treats
     * that as nothing to do.
     */
    private val controllerRef = WeakReference(controller)

    override fun closeAdExperience() {
        // Because launch returns immediately, the caller cannot wait for the action or catch its
        // failures; an exception thrown inside surfaces through the delegated scope instead.
        launch { CloseAdExperienceAction(this@FullscreenPresenter) }
    }

    override fun showErrorDialog(message: String) {
        launch { ShowErrorDialogAction(this@FullscreenPresenter, message) }
    }

    override fun setClosable(closable: Boolean) {
        launch { SetClosableAction(this@FullscreenPresenter, closable) }
    }

    override fun permissionRequest(
        permission: String,
        requestCode: Int
    ) {
        launch { PermissionRequestAction(this@FullscreenPresenter, permission, requestCode) }
    }

    override fun reportPowerState() {
        launch { ReportPowerStateAction(this@FullscreenPresenter) }
    }

    override fun startOMSession(sessionData: String) {
        launch { StartOmSessionAction(this@FullscreenPresenter, sessionData) }
    }

    override fun endOMSession() {
        launch { EndOmSessionAction(this@FullscreenPresenter) }
    }

    override fun setForwardButtonEnabled(enabled: Boolean) {
        launch { SetForwardButtonEnabledAction(this@FullscreenPresenter, enabled) }
    }

    override fun setBackButtonEnabled(enabled: Boolean) {
        launch { SetBackButtonEnabledAction(this@FullscreenPresenter, enabled) }
    }

    override fun dismissOfferCancellationDialog() {
        launch { DismissOfferCancellationDialogAction(this@FullscreenPresenter) }
    }

    override fun setOrientationProperties(
        allowRotation: Boolean,
        orientation: String
    ) {
        launch { SetOrientationPropertiesAction(this@FullscreenPresenter, allowRotation, orientation) }
    }

    override fun showWebTrafficHeader(index: Int) {
        launch { ShowWebTrafficHeaderAction(this@FullscreenPresenter, index) }
    }

    override fun loadWebTrafficPage(
        url: String,
        minSeconds: Int,
        name: String?
    ) {
        launch {
            // The safe cast yields null only when the controller is gone; a live controller that
            // is not a WebTrafficEventHandler throws ClassCastException instead of being skipped.
            val invokeMe = controllerRef.get() as WebTrafficEventHandler?
            invokeMe?.loadWebTrafficPage(url, minSeconds, name)
        }
    }

    override fun loadThankYouPage(url: String) {
        launch {
            // Same lookup as loadWebTrafficPage, but this call stays on the scope's own dispatcher
            // rather than switching to Main like the FullScreenEventListener calls below.
            val invokeMe = controllerRef.get() as WebTrafficEventHandler?
            invokeMe?.loadThankYouPage(url)
        }
    }

    override fun skipThankYouPage(skip: Boolean) {
        launch { SkipThankYouPageAction(this@FullscreenPresenter, skip) }
    }

    override fun showNextButton() {
        launch { InvokeControllerLambda(this@FullscreenPresenter) }
    }

    override fun showFinishButton() {
        launch { ShowFinishButtonAction(this@FullscreenPresenter) }
    }

    override fun startCountDownTimer(minSeconds: Int) {
        launch { StartCountDownTimerAction(this@FullscreenPresenter, minSeconds) }
    }

    override fun pauseCountDownTimer() {
        launch { PauseCountDownTimerAction(this@FullscreenPresenter) }
    }

    override fun resumeCountDownTimer() {
        launch { ResumeCountDownTimerAction(this@FullscreenPresenter) }
    }

    override fun showCancelDialog(
        message: String,
        negativeButtonText: String,
        positiveButtonText: String
    ) {
        launch { ShowCancelDialogAction(this@FullscreenPresenter, message, negativeButtonText, positiveButtonText) }
    }

    override fun openShareSheet(url: String) {
        launch {
            // The lookup and the nullable cast run on the scope's dispatcher. Only the nested call
            // is moved to the main thread, and it is skipped entirely when the reference is empty.
            val invokeMe = controllerRef.get() as FullScreenEventListener?
            invokeMe?.let {
                withContext(Dispatchers.Main) {
                    // The listener must also be a DraraTixBaseViewController; the cast throws inside
                    // the coroutine if it is not.
                    ShareSheetCoroutine(it as DraraTixBaseViewController, url)
                }
            }
        }
    }

    override fun createCalendarEvent(eventData: String) {
        launch { CreateCalendarEventAction(this@FullscreenPresenter, eventData) }
    }

    override fun storePicture(url: String) {
        launch { StorePictureAction(this@FullscreenPresenter, url) }
    }

    override fun showToast(length: Int) {
        launch { ShowToastAction(this@FullscreenPresenter, length) }
    }

    override fun openOutsideApplication(url: String) {
        launch {
            // Same pattern as openShareSheet: resolve the controller weakly, skip on null, and run
            // the call on Main.
            val invokeMe = controllerRef.get() as FullScreenEventListener?
            invokeMe?.let {
                withContext(Dispatchers.Main) {
                    OpenExternalUrlCoroutine(it as DraraTixBaseViewController, url)
                }
            }
        }
    }

    override fun showDialog(message: String) {
        launch { ShowDialogAction(this@FullscreenPresenter, message) }
    }

    override fun useCustomClose(enabled: Boolean) {
        launch {
            // The enabled flag is passed straight through; nothing in this class records the
            // current close-button state.
            val invokeMe = controllerRef.get() as FullScreenEventListener?
            invokeMe?.let {
                withContext(Dispatchers.Main) {
                    ToggleCustomCloseAction(enabled, it as DraraTixBaseViewController)
                }
            }
        }
    }

    override fun captureImage() {
        launch { CaptureImageAction(this@FullscreenPresenter) }
    }

    override fun draraTixBrowserClosed() {
        launch {
            // Takes no arguments from the caller; only the controller itself is handed to the
            // notification.
            val invokeMe = controllerRef.get() as FullScreenEventListener?
            invokeMe?.let {
                withContext(Dispatchers.Main) { NotifyBrowserClosedAction(it as DraraTixBaseViewController) }
            }
        }
    }

    override fun showDraraTixBrowser(url: String) {
        // The URL is forwarded unchanged to the launched lambda, with no checks before launch.
        launch { ShowMessageOnMainLambda(this@FullscreenPresenter, url) }
    }

    override fun showPlatformBrowser(url: String) {
        launch { ShowActivityMessageLambda(this@FullscreenPresenter, url) }
    }
}
