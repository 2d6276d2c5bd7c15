package com.draratix.android.sdk.presentation

/**
 * What the core script tells the native side about the ad it presents ([AdPresentationListener]),
 * and the dismissal the native side reports back.
 */
internal interface AdEventListener : AdPresentationListener {
    fun adDismissed(isUserForward: Boolean)
}
