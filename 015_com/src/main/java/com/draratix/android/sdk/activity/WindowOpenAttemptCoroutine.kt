package com.draratix.android.sdk.activity

/**
 * A coroutine for attempting to open an URL
 * @param url the URL we want to open
 */
class WindowOpenAttemptCoroutine(
    private val controller: DraraTixBaseViewController,
    private val url: String
) {
    /**
     * Publishes the URL under "windowOpenAttemptWithData" and does not open anything itself.
     */
    suspend fun run() {
        controller.eventPublisher.publish(
            "windowOpenAttemptWithData",
            mapOf("url" to url)
        )
    }
}
