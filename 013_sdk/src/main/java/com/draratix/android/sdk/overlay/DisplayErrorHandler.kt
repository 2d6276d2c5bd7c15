/*
 * Suspend action run when showing the browser fails. It logs the message, finishes any attached
 * activity and then releases the presenter's references, in that order.
 */
package com.draratix.android.sdk.overlay

import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope

internal class DisplayErrorHandler(
    private val presenter: BrowserViewController,
    private val message: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DraraTixLog.d("DraraTixBrowserPresenter", "Dislay error occured while displaying the browser: $message")
        presenter.activity?.finish()
        presenter.releaseReferences()
    }
}
