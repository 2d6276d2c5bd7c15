package com.draratix.android.sdk.core

import androidx.annotation.Keep

/**
 * The errors the SDK reports to a show or banner listener.
 */
@Keep
enum class DraraTixErrors {
    PLACEMENT_DOES_NOT_EXIST,
    DISPLAY_ERROR,
    NO_FILL,
    SDK_NOT_INITIALIZED,
    PLACEMENT_NAME_NOT_SET,
    AD_SIZE_NOT_SET,
    INVALID_BANNER_PLACEMENT_NAME,
    AD_FAILED_TO_RENDER,
    UNKNOWN
}
