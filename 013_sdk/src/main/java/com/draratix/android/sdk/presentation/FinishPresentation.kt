package com.draratix.android.sdk.presentation

import kotlinx.coroutines.CoroutineScope

class FinishPresentation(
    val controller: ActivityResultListener,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Passes false to finishPresentation.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        controller.finishPresentation(false)
    }
}
