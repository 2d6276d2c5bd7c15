package com.draratix.android.sdk.fullscreen

/**
 * Does nothing, whether or not a presenter is present, and the flag is never read.
 */
private class FullscreenNullCheckJob(
    private val owner: FullscreenViewDispatcher,
    private val nullableFlag: Boolean
) {
    suspend fun execute() {
        val presenter = owner.presenterRef.get()
        if (presenter is FullscreenCallbacks) {
            // The presenter does no work for this flag.
        }
    }
}
