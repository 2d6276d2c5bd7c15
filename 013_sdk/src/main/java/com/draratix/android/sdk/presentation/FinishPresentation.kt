/*
 * Suspend action that ends the presentation by calling the controller's adDismissed with false.
 */
package com.draratix.android.sdk.presentation

import kotlinx.coroutines.CoroutineScope

internal class FinishPresentation(
    val controller: DefaultPresentationController,
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        controller.adDismissed(false)
    }
}
