package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.ViewEvents

/**
 * What the core script's full-screen view model calls on the native object a view controller
 * sets ([FullscreenEvents.setNativeObject]); [FullscreenViewDispatcher] implements it. The
 * web-traffic calls come from [FullscreenControls], the calls that leave the ad from [ViewEvents].
 */
interface FullscreenView : FullscreenControls, ViewEvents {
    @RetainMethodSignature
    fun closeAdExperience()

    @RetainMethodSignature
    fun showErrorDialog(message: String)

    @RetainMethodSignature
    fun setClosable(closable: Boolean)

    @RetainMethodSignature
    fun permissionRequest(permissions: String, permissionId: Int)

    @RetainMethodSignature
    fun reportPowerState()

    @RetainMethodSignature
    fun startOMSession(args: String)

    @RetainMethodSignature
    fun endOMSession()

    @RetainMethodSignature
    fun dismissOfferCancellationDialog()

    @RetainMethodSignature
    fun setOrientationProperties(allowOrientationChange: Boolean, forceOrientationChange: String)

    @RetainMethodSignature
    fun showCancelDialog(message: String, exitButton: String, continueButton: String)

    @RetainMethodSignature
    fun showDialog(jsonConfiguration: String)

    @RetainMethodSignature
    fun useCustomClose(isCustomClose: Boolean)

    @RetainMethodSignature
    fun captureImage()

    @RetainMethodSignature
    fun draraTixBrowserClosed()

    @RetainMethodSignature
    fun showDraraTixBrowser(viewModelIdentifier: String)

    @RetainMethodSignature
    fun showPlatformBrowser(url: String)
}
