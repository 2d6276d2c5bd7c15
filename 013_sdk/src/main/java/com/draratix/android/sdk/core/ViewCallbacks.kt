package com.draratix.android.sdk.core

import com.draratix.android.sdk.annotation.RetainMethodSignature

/**
 * What an ad's view model asks of the device through its screen: an image picked by the user and
 * the runtime permissions it needs.
 */
interface ViewCallbacks {
    @RetainMethodSignature
    fun captureImage()

    @RetainMethodSignature
    fun permissionRequest(permissions: String, requestCode: Int)
}
