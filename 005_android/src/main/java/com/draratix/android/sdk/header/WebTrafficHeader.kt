/*
 * Holds the colors, texts and minimum sizes for a paged header with next, finish and close
 * buttons, a countdown, a chevron, a spinner and a page indicator, serializable as one object.
 */
package com.draratix.android.sdk.header

import java.io.Serializable

/**
 * Every field is required except spinnerColor, which may be null.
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
