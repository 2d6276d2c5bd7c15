/*
 * One tracking URL tied to an event name and numeric offset.
 */
package com.draratix.android.sdk.model.vast

internal class Tracking(
    val url: String = "",
    val event: String = "",
    val offset: Long = 0,
)
