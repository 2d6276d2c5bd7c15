package com.draratix.android.sdk.assert_

import android.os.Looper

import androidx.annotation.Keep

import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.DraraTixLog

/**
 * Class that is used to assert whether or not a particular method is called in the correct thread.
 */
@Keep
class DefaultThreadAssert(
    override var clientErrorController: ClientErrorController? = null
) : ThreadAssert {

    override fun runningOnBackgroundThread() {
        //check isn't on main thread
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // Only reports and never throws, so the caller keeps running on the wrong thread; with
            // no controller set, the violation passes silently.
            clientErrorController?.logError(
                ErrorType.HYPRErrorTypeSDKInternalError,
                ThreadAssert.ThreadAssertMessages.buildMessage("Background Thread"),
                5
            )
        }
    }

    override fun runningOnMainThread() {
        //check is on main thread
        if (Looper.getMainLooper() != Looper.myLooper()) {
            // As with the background check, a missing controller means nothing is logged.
            clientErrorController?.logError(
                ErrorType.HYPRErrorTypeSDKInternalError,
                ThreadAssert.ThreadAssertMessages.buildMessage("Main"),
                5
            )
        }
    }

    /**
     * Always writes to the local log, even when no controller is set. A null message appears as
     * "null" in the reported text.
     */
    override fun shouldNeverBeCalled(errorMessage: String?) {
        DraraTixLog.e(errorMessage)
        clientErrorController?.logError(
            ErrorType.HYPRErrorTypeShouldNeverHappen,
            "THIS SHOULD NEVER BE CALLED! $errorMessage",
            5
        )
    }
}
