/*
 * Suspend action whose only step is asking the presenter to close the browser.
 */
package com.draratix.android.sdk.overlay

import kotlinx.coroutines.CoroutineScope

internal class PresentationResumer(
    private val presenter: BrowserViewController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        presenter.closeBrowser()
    }
}
