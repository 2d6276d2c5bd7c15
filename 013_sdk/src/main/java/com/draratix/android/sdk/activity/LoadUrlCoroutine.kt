package com.draratix.android.sdk.activity

import androidx.annotation.AnyThread
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Coroutine responsible for passing the given url to the controller's overlay.
 *
 * @property controller view controller for the view
 * @property url url to load
 */
internal class LoadUrlCoroutine(private val controller: DraraTixBaseViewController, private val url: String) {

  /**
   * Asks the controller's overlay to resolve the given url.
   */
  @AnyThread
  suspend operator fun invoke() {
    // The url is handed over as given, with no parsing or validation; resolving it is left
    // entirely to the overlay.
    suspendCoroutineUninterceptedOrReturn<Any?> { controller.draraTixOverlay.resolveUrl(url, it) }
  }
}
