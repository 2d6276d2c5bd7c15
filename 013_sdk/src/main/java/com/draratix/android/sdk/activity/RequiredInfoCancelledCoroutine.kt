package com.draratix.android.sdk.activity

/**
 * Coroutine responsible for informing presentation JS that required info
 * presentation has been cancelled.
 *
 * @property owner scope holding the activity result listener
 */
internal class RequiredInfoCancelledCoroutine(private val owner: ViewerScope) {

  /**
   * Evaluates presentation JS.
   */
  suspend operator fun invoke() {
    // Signals the cancellation to presentation JS through the activity result listener.
    owner.activityResultListener.requiredInfoPresentationCancelled()
  }
}
