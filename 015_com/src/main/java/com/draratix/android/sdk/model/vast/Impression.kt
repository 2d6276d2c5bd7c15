/*
 * Wraps a single impression tracking URL read from the ad JSON.
 */
package com.draratix.android.sdk.model.vast

internal class Impression(val url: String)
