/*
 * Suspend function object whose invocation only forwards a start signal to the controller's
 * full-screen connector.
 */
package com.draratix.android.sdk.activity

import kotlinx.coroutines.CoroutineScope

class ControllerStartLambda(
    private val controller: DraraTixBaseViewController,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        controller.fullScreenConnector.onStart()
    }
}
