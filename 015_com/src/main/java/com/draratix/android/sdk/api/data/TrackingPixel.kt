package com.draratix.android.sdk.api.data

/**
 * Class representing a VAST tracking pixel
 *
 * @param name The VAST event name
 * @param url The url associated with the event
 * @param offset the offset (optional)
 */
data class TrackingPixel @JvmOverloads constructor(
    val name: String,
    val url: String,
    val offset: Int? = null
)
