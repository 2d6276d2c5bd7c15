/*
 * Dismisses the presentation, passing false to its adDismissed call.
 */
package com.draratix.android.sdk.activity

internal class StopPresentationAction(private val holder: ActivityCoroutineScope) {
    suspend fun execute() {
        holder.presentation.adDismissed(false)
    }
}
