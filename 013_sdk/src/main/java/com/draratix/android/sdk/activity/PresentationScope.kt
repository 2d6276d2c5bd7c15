package com.draratix.android.sdk.activity

import com.draratix.android.sdk.api.data.UiComponents
import com.draratix.android.sdk.presentation.ActivityResultListener
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/**
 * Creates the scope for the coroutines responsible for managing the lifecycle
 * of the current presentation.
 *
 * @property scope parent scope
 */
internal class PresentationScope(
    val activityResultListener: ActivityResultListener,
    val uiComponents: UiComponents,
    val scope: CoroutineScope,
) : CoroutineScope {
  /**
   * Every coroutine launched here shares the parent's context, so cancelling the parent scope
   * cancels them too.
   */
  override val coroutineContext: CoroutineContext
    get() = scope.coroutineContext
}
