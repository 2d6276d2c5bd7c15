package com.draratix.android.sdk.activity

import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Updates whether or not the user can navigate backward.
 *
 * @return a coroutine that updates the navigation UI
 */
internal val DraraTixWebTrafficViewController.updateBackNavigation: suspend (canGoBack: Boolean) -> Unit
    get() = { canGoBack ->
        DraraTixLog.d("DraraTixWebTrafficViewController", "Updating back navigation to ($canGoBack)")
        footerPresenter.enableBackwardNavigation(canGoBack)
    }
