/*
 * Closes the owning controller's ad as the native close button action, run as a coroutine on that
 * controller, which is itself the scope.
 */
package com.draratix.android.sdk.activity

import android.view.View
import com.draratix.android.sdk.analytics.AdClosedAction
import kotlinx.coroutines.launch

/**
 * Custom [View.OnClickListener] for use with [DraraTixMraidViewController].
 */
internal class CloseButtonClickListener(private val controller: DraraTixMraidViewController) : View.OnClickListener {

    override fun onClick(view: View) {
        controller.launch { controller.closeAd(AdClosedAction.NATIVE_CLOSE_BUTTON) }
    }
}
