/*
 * Describes one verification script; defaults are empty strings and a false flag.
 */
package com.draratix.android.sdk.model.vast

internal class JavaScriptResource(
    val url: String = "",
    val apiFramework: String = "",
    val browserOptional: Boolean = false,
)
