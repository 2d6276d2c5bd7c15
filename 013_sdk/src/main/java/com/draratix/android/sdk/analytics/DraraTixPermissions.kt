package com.draratix.android.sdk.analytics

/**
 * The device permissions reported in the request parameters.
 */
internal enum class DraraTixPermissions {
    MICROPHONE,
    CAMERA,
    CALENDAR
}
