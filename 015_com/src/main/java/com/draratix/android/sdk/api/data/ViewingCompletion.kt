package com.draratix.android.sdk.api.data

/**
 * This holds the visit parameters paired with per-URL load scripts, unlike ViewingConfig, which
 * keeps URLs as plain strings.
 */
class ViewingCompletion(
    val completionUrl: String,
    val viewingId: String,
    val visitLength: Int,
    val maxPageLoadWaitSeconds: Int,
    val urls: List<PageLoadUrl>
)
