package com.draratix.android.sdk.core

/**
 * A screen of the SDK that the controller can ask to close.
 */
internal interface DraraTixActivityListener {
    fun onCloseRequested()
}
