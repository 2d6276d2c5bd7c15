package com.draratix.android.sdk.fullscreen

/**
 * The view controller side of [FullscreenViewDispatcher]: each call the script makes on the
 * dispatcher is run here, on the controller's scope. The web-traffic steps do nothing unless the
 * controller shows web traffic.
 */
internal interface FullscreenPresenter {
    suspend fun finishView()
    suspend fun showErrorDialog(message: String)
    suspend fun setClosable(closable: Boolean)
    suspend fun permissionRequest(permissions: String, permissionId: Int)
    suspend fun reportPowerState()
    suspend fun startOMSession(args: String)
    suspend fun endOMSession()
    suspend fun setForwardButtonEnabled(isEnabled: Boolean) {}
    suspend fun setBackButtonEnabled(isEnabled: Boolean) {}
    suspend fun dismissOfferCancellationDialog()
    suspend fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientationChange: String)
    suspend fun showWebTrafficHeader(pageCount: Int) {}
    suspend fun setPresented(presented: Boolean) {}
    suspend fun dispatchEvent(eventName: String) {}
    suspend fun loadWebTrafficPage(url: String, pageIndex: Int, userAgent: String?) {}
    suspend fun loadThankYouPage(url: String) {}
    suspend fun skipThankYouPage(skip: Boolean) {}
    suspend fun pauseControllerForNextButton() {}
    suspend fun resumeControllerViews() {}
    suspend fun startCountDownTimer(seconds: Int) {}
    suspend fun pauseCountDownTimer() {}
    suspend fun resumeCountDownTimer() {}
    suspend fun showCancelDialog(message: String, exitButton: String, continueButton: String)
    suspend fun openShareSheet(data: String)
    suspend fun createCalendarEvent(data: String)
    suspend fun storePicture(url: String)
    suspend fun showNativePopup(messageResource: Int)
    suspend fun openOutSideApplication(url: String)
    suspend fun showDialog(jsonConfiguration: String)
    suspend fun useCustomClose(isCustomClose: Boolean)
    suspend fun captureImage()
    suspend fun draraTixBrowserClosed()
    suspend fun showDraraTixBrowser(viewModelIdentifier: String)
    suspend fun showPlatformBrowser(url: String)
}
