/*
 * Serializable set of header colours, texts and sizes, so a single value can be passed around
 * whole.
 */
package com.draratix.android.sdk.header

import java.io.Serializable

/**
 * Colours are stored as strings, and spinnerColor alone may be null, so readers must handle it
 * missing.
 */
data class WebTrafficHeader(
    val bgColor: String,
    val titleText: String,
    val nextButtonText: String,
    val finishButtonText: String,
    val countDownText: String,
    val finishButtonMinWidth: Int,
    val finishButtonMinHeight: Int,
    val nextButtonMinWidth: Int,
    val nextButtonMinHeight: Int,
    val nextButtonColor: String,
    val finishButtonColor: String,
    val pageIndicatorColor: String,
    val pageIndicatorSelectedColor: String,
    val minimumHeaderHeight: Int,
    val closeButtonColor: String,
    val chevronColor: String,
    val spinnerColor: String?
) : Serializable
