package com.draratix.android.sdk.activity

/**
 * Open the user's default web browser.
 *
 * @return a coroutine that shows the platform browser
 */
internal val DraraTixBaseViewController.showPlatformBrowser: suspend (url: String) -> Unit
    get() = { url ->
        browserLauncher.showPlatformBrowser(url)
        presenter.browserOpened()
    }
