/*
 * Switches to the main thread and runs ReportPowerStateCoroutine against the presenter. The
 * presenter must be a DraraTixBaseViewController or the cast throws. When presenterRef.get()
 * returns null, the task does nothing.
 */
package com.draratix.android.sdk.fullscreen

import com.draratix.android.sdk.activity.DraraTixBaseViewController
import com.draratix.android.sdk.activity.ReportPowerStateCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MainThreadOnlyTask(
    private val dispatcher: FullscreenViewDispatcher
) {
    suspend fun run() {
        dispatcher.presenterRef.get()?.also { presenter ->
            withContext(Dispatchers.Main) {
                ReportPowerStateCoroutine(presenter as DraraTixBaseViewController)()
            }
        }
    }
}
