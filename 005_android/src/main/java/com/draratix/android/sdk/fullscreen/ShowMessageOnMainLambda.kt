/*
 * Hands a string and the controller from controllerRef to ShowBrowserCoroutine on the main
 * dispatcher, and returns early when get() returns null.
 */
package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.activity.ShowBrowserCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun FullscreenPresenter.ShowMessageOnMainLambda(base: String) {
    val it = controllerRef.get() ?: return

    val draraTixBaseViewController = (it as DraraTixBaseViewController)
    // withContext suspends the caller until the call has finished on the main thread.
    withContext(Dispatchers.Main) {
        ShowBrowserCoroutine(draraTixBaseViewController, base)
    }
}
