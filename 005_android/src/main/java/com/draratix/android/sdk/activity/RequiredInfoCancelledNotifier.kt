/*
 * Runs a JavaScript call through the presentation's bridge announcing that required-info
 * presentation was cancelled.
 */
package com.draratix.android.sdk.activity

internal class RequiredInfoCancelledNotifier(
    private val holder: LaunchCoroutineScope
) {

    suspend fun execute() {
        holder.presentation.jsBridge.evaluate("HYPRPresentationController.requiredInfoPresentationCancelled();")
    }
}
