package com.draratix.android.sdk.api.data

/**
 * Each URL carries its own ordered list of scripts to run after the page loads.
 */
class PageLoadUrl(
    val url: String,
    val onPageLoadJS: List<String>
)
