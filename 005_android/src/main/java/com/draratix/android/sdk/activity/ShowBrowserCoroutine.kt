package com.draratix.android.sdk.activity

/**
 * Show the built in DraraTix browser.
 *
 * @return a coroutine that shows the DraraTix browser
 */
internal val DraraTixBaseViewController.showBrowser: suspend (url: String) -> Unit
    get() = { url ->
        browserLauncher.showDraraTixBrowser(url)
    }
