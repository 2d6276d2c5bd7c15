package com.draratix.android.sdk.activity

import androidx.annotation.AnyThread

/**
 * Attempts to dismiss the view controller for the full screen ad.
 *
 * @property owner view controller scope
 */
internal class ControllerDismissCoroutine(private val owner: ViewerScope) {

  /**
   * Dismisses the current view controller for the full screen ad.
   */
  @AnyThread
  suspend operator fun invoke() {
    // Only the dismissal is reported; the activity itself is not finished here.
    owner.activityResultListener.onAdDismissed(false)
  }
}
