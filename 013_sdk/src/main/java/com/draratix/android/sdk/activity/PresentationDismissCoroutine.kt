package com.draratix.android.sdk.activity

/**
 * Coroutine responsible for dismissing the current presentation.
 *
 * @property scope presentation scope
 */
internal class PresentationDismissCoroutine(private val scope: PresentationScope) {

  /**
   * Dismisses the current presentation.
   */
  suspend operator fun invoke() {
    // Marking the result listener as not presented is the whole dismissal.
    scope.activityResultListener.setPresented(false)
  }
}
