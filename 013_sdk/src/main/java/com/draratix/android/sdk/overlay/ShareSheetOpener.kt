/*
 * Suspend action that opens the activity's share sheet with the text and then clears the
 * presenter's busy flag.
 */
package com.draratix.android.sdk.overlay

import kotlinx.coroutines.CoroutineScope

internal class ShareSheetOpener(
    private val presenter: BrowserViewController,
    private val shareText: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        presenter.activity?.openShareSheet(shareText)
        // Cleared even when no activity exists, so BackPressedCallback accepts presses again.
        presenter.busy = false
    }
}
