/*
 * Passes adId and flag to the presenter's SetOrientationCoroutine on Dispatchers.Main, and does
 * nothing when presenterRef.get() returns null.
 */
package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.activity.SetOrientationCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The presenter is read before the switch to Main, so a presenter present then still gets the call
 * even if the reference clears during the switch.
 */
internal suspend fun FullscreenViewDispatcher.setFlagOnMainSuspend(
    adId: String,
    flag: Boolean
) {
    // The cast throws ClassCastException if the presenter is not a DraraTixBaseViewController.
    presenterRef.get()?.let { viewProtocol ->
        withContext(Dispatchers.Main) {
            (viewProtocol as DraraTixBaseViewController).SetOrientationCoroutine(
                adId,
                flag
            )
        }
    }
}
