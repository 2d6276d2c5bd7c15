package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Updates whether or not the user can navigate forward.
 *
 * @return a coroutine that updates the navigation UI
 */
internal val DraraTixWebTrafficViewController.updateForwardNavigation: suspend (canGoForward: Boolean) -> Unit
    get() = { canGoForward ->
        DraraTixLog.d("DraraTixWebTrafficViewController", "Updating forward navigation to ($canGoForward)")
        footerPresenter.enableForwardNavigation(canGoForward)
    }
