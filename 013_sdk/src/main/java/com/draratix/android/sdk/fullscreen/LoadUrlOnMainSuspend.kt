package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.activity.ShowDraraTixBrowserLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Calls ShowDraraTixBrowserLambda with adId on Main. It does nothing if the presenter reference is
 * empty.
 */
internal suspend fun FullscreenViewDispatcher.loadUrlOnMainSuspend(adId: String) {
    // The cast throws for presenters that are not a DraraTixBaseViewController.
    presenterRef.get()?.let { viewProtocol ->
        withContext(Dispatchers.Main) {
            (viewProtocol as DraraTixBaseViewController).ShowDraraTixBrowserLambda(adId)
        }
    }
}
