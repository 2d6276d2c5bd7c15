/*
 * Hands a string and the controller from controllerRef to ShowPlatformBrowserCoroutine on the main
 * dispatcher, and returns early when get() returns null.
 */
package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.activity.ShowPlatformBrowserCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun FullscreenPresenter.ShowActivityMessageLambda(base: String) {
    val it = controllerRef.get() ?: return

    // The cast throws if the controller is not a DraraTixBaseViewController.
    val draraTixBaseViewController = (it as DraraTixBaseViewController)
    withContext(Dispatchers.Main) {
        ShowPlatformBrowserCoroutine(draraTixBaseViewController, base)
    }
}
