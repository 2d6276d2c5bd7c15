/*
 * Opens the URL in the platform browser through the controller's overlay, then tells the
 * full-screen connector that browser was shown.
 */
package com.draratix.android.sdk.activity

import kotlinx.coroutines.CoroutineScope

internal class ShowPlatformBrowserLambda(
    private val controller: DraraTixBaseViewController,
    private val url: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        controller.draraTixOverlay.showPlatformBrowser(url)
        controller.fullScreenConnector.onPlatformBrowserShown()
    }
}
