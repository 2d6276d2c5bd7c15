/*
 * Shows an alert dialog with dialogText through the presenter on Dispatchers.Main, and skips it
 * when presenterRef.get() is null.
 */
package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.activity.ShowAlertDialogLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns only after the main-thread call completes, so callers can order later work after it.
 */
internal suspend fun FullscreenViewDispatcher.showPageOnMainSuspend(dialogText: String) {
    // The cast requires the presenter to be a DraraTixBaseViewController.
    presenterRef.get()?.let { viewProtocol ->
        withContext(Dispatchers.Main) {
            (viewProtocol as DraraTixBaseViewController).ShowAlertDialogLambda(dialogText)
        }
    }
}
