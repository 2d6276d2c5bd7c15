package com.draratix.android.sdk.api.data

/**
 * The orientations an ad allows.
 */
enum class Orientation {
    ANY,
    PORTRAIT,
    LANDSCAPE
}
