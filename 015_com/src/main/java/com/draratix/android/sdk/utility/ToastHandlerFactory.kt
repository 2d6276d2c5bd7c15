/*
 * Builds a ToastHandlerImpl for the given context and returns it as a ConnectionInfo.
 */
package com.draratix.android.sdk.utility

import android.content.Context

/**
 * Returns a ToastHandler instance
 */
internal fun createToastHandler(context: Context): ConnectionInfo {
    return ToastHandlerImpl(context)
}
