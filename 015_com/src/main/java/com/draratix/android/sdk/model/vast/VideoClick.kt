/*
 * One video click URL paired with its click type name.
 */
package com.draratix.android.sdk.model.vast

internal class VideoClick(
    val type: String = "",
    val url: String = "",
)
