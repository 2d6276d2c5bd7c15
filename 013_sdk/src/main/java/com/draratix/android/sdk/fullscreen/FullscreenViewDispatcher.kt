/*
 * Forwards each FullscreenView call to a presenter by launching a coroutine in the delegated
 * scope, so every method returns at once and the presenter's work runs later. The presenter is
 * held only through a WeakReference and is looked up inside each coroutine. If the reference has
 * been cleared by then, the call silently does nothing. Some calls switch to Dispatchers.Main with
 * withContext before reaching the presenter, while the rest run on whatever dispatcher the scope's
 * own context supplies.
 */
package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Dispatches calls to the [presenter] on the [scope] for any implemented function in
 * [FullscreenView]. This class is responsible for facilitating communication between
 * the Fullscreen controller and presenter modules.
 */
internal class FullscreenViewDispatcher(presenter: DraraTixBaseViewController, scope: DraraTixBaseViewController) :
    FullscreenView,
    CoroutineScope by scope {
    /**
     * The reference is weak, so the dispatcher alone does not keep the presenter alive, while the
     * scope is held strongly through delegation. It is internal, so other code in the module can
     * reach the presenter through it.
     */
    internal val presenterRef = WeakReference<FullscreenPresenter>(presenter)
    override fun closeAdExperience() {
        // The presenter is fetched inside the coroutine and only then switched to the main
        // dispatcher, so finishView runs on the main thread whatever dispatcher the scope uses.
        launch { presenterRef.get()?.let { fullscreenPresenter -> withContext(Dispatchers.Main) { fullscreenPresenter.finishView() } } }
    }

    override fun showErrorDialog(message: String) {
        // There is no withContext here, so showErrorDialog runs on the scope's own dispatcher
        // rather than being forced onto main.
        launch { presenterRef.get()?.showErrorDialog(message) }
    }

    override fun setClosable(closable: Boolean) {
        launch { presenterRef.get()?.setClosable(closable) }
    }

    override fun permissionRequest(permissions: String, permissionId: Int) {
        // The permissions string is passed through unparsed, together with permissionId, and the
        // presenter is called on the main dispatcher.
        launch {
            presenterRef.get()?.let { fullscreenPresenter ->
                withContext(Dispatchers.Main) { fullscreenPresenter.permissionRequest(permissions, permissionId) }
            }
        }
    }

    override fun reportPowerState() {
        launch { presenterRef.get()?.reportPowerState() }
    }

    override fun startOMSession(args: String) {
        launch { presenterRef.get()?.startOMSession(args) }
    }

    override fun endOMSession() {
        // Ending the OM session is moved to main, whereas startOMSession above runs on the scope's
        // dispatcher.
        launch { presenterRef.get()?.let { fullscreenPresenter -> withContext(Dispatchers.Main) { fullscreenPresenter.endOMSession() } } }
    }

    override fun setForwardButtonEnabled(isEnabled: Boolean) {
        launch { presenterRef.get()?.setForwardButtonEnabled(isEnabled) }
    }

    override fun setBackButtonEnabled(isEnabled: Boolean) {
        launch { presenterRef.get()?.setBackButtonEnabled(isEnabled) }
    }

    override fun dismissOfferCancellationDialog() {
        launch { presenterRef.get()?.let { fullscreenPresenter -> withContext(Dispatchers.Main) { fullscreenPresenter.dismissOfferCancellationDialog() } } }
    }

    override fun setOrientationProperties(
        allowOrientationChange: Boolean,
        forceOrientationChange: String
    ) {
        // forceOrientationChange is handed over as a raw string, with no validation at this point.
        launch { presenterRef.get()?.setOrientationProperties(allowOrientationChange, forceOrientationChange) }
    }

    override fun showWebTrafficHeader(pageCount: Int) {
        launch { presenterRef.get()?.showWebTrafficHeader(pageCount) }
    }

    override fun loadWebTrafficPage(url: String, pageIndex: Int, userAgent: String?) {
        launch { presenterRef.get()?.loadWebTrafficPage(url, pageIndex, userAgent) }
    }

    override fun loadThankYouPage(url: String) {
        launch { presenterRef.get()?.loadThankYouPage(url) }
    }

    override fun skipThankYouPage(skip: Boolean) {
        launch { presenterRef.get()?.skipThankYouPage(skip) }
    }

    /**
     * The names differ here: a request to show the Next button is mapped to
     * pauseControllerForNextButton on the presenter.
     */
    override fun showNextButton() {
        launch { presenterRef.get()?.pauseControllerForNextButton() }
    }

    /**
     * Likewise, a request to show the Finish button is mapped to resumeControllerViews.
     */
    override fun showFinishButton() {
        launch { presenterRef.get()?.resumeControllerViews() }
    }

    /**
     * The seconds value is passed as given, with no check here for zero or negative counts.
     */
    override fun startCountDownTimer(seconds: Int) {
        launch { presenterRef.get()?.startCountDownTimer(seconds) }
    }

    override fun pauseCountDownTimer() {
        launch { presenterRef.get()?.pauseCountDownTimer() }
    }

    override fun resumeCountDownTimer() {
        launch { presenterRef.get()?.resumeCountDownTimer() }
    }

    override fun showCancelDialog(message: String, exitButton: String, continueButton: String) {
        launch { presenterRef.get()?.showCancelDialog(message, exitButton, continueButton) }
    }

    override fun openShareSheet(data: String) {
        launch { presenterRef.get()?.let { fullscreenPresenter -> withContext(Dispatchers.Main) { fullscreenPresenter.openShareSheet(data) } } }
    }

    override fun createCalendarEvent(data: String) {
        launch {
            presenterRef.get()?.let {
                withContext(Dispatchers.Main) { it.createCalendarEvent(data) }
            }
        }
    }

    override fun storePicture(url: String) {
        launch { presenterRef.get()?.let { fp -> withContext(Dispatchers.Main) { fp.storePicture(url) } } }
    }

    override fun showToast(messageResource: Int) {
        // This maps to showNativePopup, and the argument is a resource id rather than message
        // text.
        launch { presenterRef.get()?.let { fp -> withContext(Dispatchers.Main) { fp.showNativePopup(messageResource) } } }
    }

    override fun openOutsideApplication(url: String) {
        launch { presenterRef.get()?.let { fp -> withContext(Dispatchers.Main) { fp.openOutSideApplication(url) } } }
    }

    override fun showDialog(jsonConfiguration: String) {
        // The JSON configuration is passed as an unparsed string on the scope's dispatcher, not on
        // main.
        launch { presenterRef.get()?.showDialog(jsonConfiguration) }
    }

    override fun useCustomClose(isCustomClose: Boolean) {
        launch {
            presenterRef.get()?.let { fp ->
                withContext(Dispatchers.Main) { fp.useCustomClose(isCustomClose) }
            }
        }
    }

    override fun captureImage() {
        launch { presenterRef.get()?.let { fp -> withContext(Dispatchers.Main) { fp.captureImage() } } }
    }

    override fun draraTixBrowserClosed() {
        // The browser callbacks all switch to main before calling the presenter, so their UI work
        // happens on the main thread.
        launch { presenterRef.get()?.let { fp -> withContext(Dispatchers.Main) { fp.draraTixBrowserClosed() } } }
    }

    override fun showDraraTixBrowser(viewModelIdentifier: String) {
        launch { presenterRef.get()?.let { fp -> withContext(Dispatchers.Main) { fp.showDraraTixBrowser(viewModelIdentifier) } } }
    }

    override fun showPlatformBrowser(url: String) {
        launch { presenterRef.get()?.let { fp -> withContext(Dispatchers.Main) { fp.showPlatformBrowser(url) } } }
    }
}
