package com.draratix.android.sdk.utility

/**
 * "NAVIGATION_REDIRECTED" navigation state containing the destination url
 */
class NavigationRedirectEvent(val url: String) : NavigationState("NAVIGATION_REDIRECTED")
