/*
 * Suspend function object that asks the controller's overlay to show the in-SDK browser at the URL
 * given at construction.
 */
package com.draratix.android.sdk.activity

import kotlinx.coroutines.CoroutineScope

internal class ShowDraraTixBrowserLambda(
    private val controller: DraraTixBaseViewController,
    private val url: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        controller.draraTixOverlay.showDraraTixBrowser(url)
    }
}
