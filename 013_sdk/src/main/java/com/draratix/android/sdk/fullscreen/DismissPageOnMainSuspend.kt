/*
 * Shows an OK dialog with dialogText through the presenter on Dispatchers.Main, and does nothing
 * when presenterRef.get() returns null.
 */
package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.activity.ShowOkDialogLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The presenter is read before the switch to Main, so it is held for the whole call.
 */
internal suspend fun FullscreenViewDispatcher.dismissPageOnMainSuspend(dialogText: String) {
    // The presenter must be a DraraTixBaseViewController, or the cast throws.
    presenterRef.get()?.let { viewProtocol ->
        withContext(Dispatchers.Main) {
            (viewProtocol as DraraTixBaseViewController).ShowOkDialogLambda(dialogText)
        }
    }
}
