/*
 * Passes dialogText to the presenter's ShowPlatformBrowserLambda on Dispatchers.Main, and does
 * nothing when presenterRef.get() returns null.
 */
package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.activity.ShowPlatformBrowserLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Can be called from any dispatcher; the UI call moves to Main and the function returns only after
 * it completes.
 */
internal suspend fun FullscreenViewDispatcher.reportErrorOnMainSuspend(
    dialogText: String
) {
    // The cast requires the presenter to be a DraraTixBaseViewController.
    presenterRef.get()?.let { viewProtocol ->
        withContext(Dispatchers.Main) {
            (viewProtocol as DraraTixBaseViewController).ShowPlatformBrowserLambda(dialogText)
        }
    }
}
