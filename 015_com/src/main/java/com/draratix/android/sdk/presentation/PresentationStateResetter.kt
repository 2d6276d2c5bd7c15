/*
 * Suspend action that hides the presentation by calling setPresentationVisible(false) on the given
 * controller.
 */
package com.draratix.android.sdk.presentation

import kotlinx.coroutines.CoroutineScope

internal class PresentationStateResetter(
    private val presenter: PresentationController
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        presenter.setPresentationVisible(false)
    }
}
