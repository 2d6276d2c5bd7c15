package com.draratix.android.sdk.activity

/**
 * Delivers visibility update to the presentation stream.
 */
class VisibilityUpdateCoroutine(
    private val owner: RequiredInformationCoroutineScope,
    private val visible: Boolean
) {
    suspend fun run() {
        // Forwards the flag unchanged to the owner's listener.
        owner.activityResultListener.setPresentationVisible(visible)
    }
}
