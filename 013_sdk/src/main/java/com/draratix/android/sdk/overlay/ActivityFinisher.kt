/*
 * Suspend action that finishes the presenter's current activity; it does nothing when no activity
 * is attached.
 */
package com.draratix.android.sdk.overlay

import kotlinx.coroutines.CoroutineScope

internal class ActivityFinisher(
    private val presenter: BrowserViewController,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        presenter.activity?.finish()
    }
}
