/*
 * Describes the creative's media file: its URL, type, width and height.
 */
package com.draratix.android.sdk.model.vast

internal class MediaFile(
    val url: String = "",
    val type: String = "",
    val width: Long = 0,
    val height: Long = 0,
)
