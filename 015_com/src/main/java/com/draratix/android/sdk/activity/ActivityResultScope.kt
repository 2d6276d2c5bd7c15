package com.draratix.android.sdk.activity

import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.presentation.PresentationHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * A coroutine scope backed by the given scope that forwards presentation visibility
 * changes to the activity result listener.
 */
internal class ActivityResultScope(
    private val activityResultListener: PresentationHandler,
    private val uiComponents: UiComponents,
    private val scope: CoroutineScope
) : CoroutineScope {
    /**
     * Borrows the backing scope's context, so cancelling that scope also cancels pending
     * visibility updates.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    fun setVisible(visible: Boolean) {
        // Each call launches its own coroutine, so updates are not awaited by the caller.
        launch {
            activityResultListener.setPresentationVisible(visible)
        }
    }
}
