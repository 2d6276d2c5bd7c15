/*
 * Dismisses the host presentation, passing false to adDismissed.
 */
package com.draratix.android.sdk.activity

internal class StopPresentationHostAction(private val holder: LaunchCoroutineScope) {
    suspend fun execute() {
        holder.presentation.adDismissed(false)
    }
}
