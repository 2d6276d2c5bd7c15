package com.draratix.android.sdk.activity

import androidx.activity.OnBackPressedCallback
import kotlinx.coroutines.launch

/**
 * The back pressed callback for the [DraraTixNoOffersActivity]. Marks the activity as cancelled,
 * dismisses the current presentation and finishes the activity.
 */
internal class NoOffersBackPressCallback(private val activity: DraraTixNoOffersActivity) {
  /**
   * @param callback the callback for [DraraTixNoOffersActivity]
   */
  operator fun invoke(callback: OnBackPressedCallback) {
    // Set before finishing, so the cancelled state is recorded before the activity goes away.
    activity.isCancelled = true
    // With no presenter, no dismissal is launched, but the activity still finishes.
    activity.presenter?.let { scope ->
      scope.launch { PresentationDismissCoroutine(scope)() }
    }
    activity.finish()
  }
}
