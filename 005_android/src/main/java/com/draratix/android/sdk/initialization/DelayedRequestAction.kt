/*
 * Waits the given delay while fetching a URL, then gives a successful response's body to the
 * initializer to set up the controller.
 */
package com.draratix.android.sdk.initialization

import com.draratix.android.sdk.core.DraraTixController

internal class DelayedRequestAction(
    private val worker: SdkInitializer,
    private val url: String,
    private val delaySeconds: Long,
    private val controller: DraraTixController
) {
    // Only a controller failure is passed on; every other outcome counts as done.
    suspend operator fun invoke(): ControllerInitResult {
        // The delay is given in seconds and converted to milliseconds here, so 5 becomes 5000.
        val response = worker.fetchUrl(url, delaySeconds * 1000)
        if (response is SuccessResponse) {
            val controllerInit = worker.initializeController(response.body, controller)
            if (controllerInit is ControllerFailure) {
                return controllerInit
            }
        }
        return ControllerInitDone
    }
}
