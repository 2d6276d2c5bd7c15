/*
 * One viewable impression URL, grouped later by its type string.
 */
package com.draratix.android.sdk.model.vast

internal class ViewableImpression(
    val type: String = "",
    val url: String = "",
)
