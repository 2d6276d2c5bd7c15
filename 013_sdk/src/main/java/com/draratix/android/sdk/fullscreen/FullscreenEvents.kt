package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.core.ActivityEvents
import com.draratix.android.sdk.utility.PermissionResult

/**
 * What a full-screen ad's screen tells its view model in the core script, and the view model's
 * state it reads back.
 */
internal interface FullscreenEvents : ActivityEvents {
    val publisherIdentifier: String
    val thankYouUrl: String?
    val isPayoutComplete: Boolean
    val isAdCompleted: Boolean
    val isClosable: Boolean
    fun isNetworkMonitoringSuspended(): Boolean

    fun onWebTrafficPageMinTimeComplete()
    fun onNextTapped()
    fun onFinishTapped()
    fun onCloseTapped()
    override fun imageCaptured(url: String?)
    fun setNativeObject(nativeObject: Any)
    fun destroy()
    fun restoreState()
    fun onCancelDialogExitPressed()
    fun onNativeClosePressed()
    fun onErrorDialogOKPressed()
    fun onBackButtonPressed()
    fun onInternetLossDetected()
    fun onWindowOpenAttempt(url: String)
    fun onNavBarButtonTapped(index: Int)
    fun onContainerVisibleChange(visible: Boolean)
    fun onContainerSizeChange(width: Int, height: Int)
    fun onClose()
    fun onClearBrowserRequest()
    fun onPlatformBrowserShown()
    fun sendPermissionResponse(permissionResults: ArrayList<PermissionResult>, permissionId: Int)
}
