/*
 * Suspend action that opens a URL outside the app through ActivityUtils, using the presenter's
 * context, and then tells the banner listener.
 */
package com.draratix.android.sdk.overlay

import com.draratix.android.sdk.utility.ActivityUtils
import kotlinx.coroutines.CoroutineScope

internal class ExternalUrlOpener(
    private val presenter: BrowserViewController,
    private val url: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val context = presenter.context
        // Notify the banner listener only when the external open succeeded
        if (context != null && ActivityUtils.openExternalUrl(context, url)) {
            // Any null in the adBanner, browser, listener chain skips the callback.
            presenter.adBanner?.browser?.bannerListener?.onLeftApplication()
        }
    }
}
