package com.draratix.android.sdk.banner

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs [SendMessageAction] with the given message for the presenter on the main thread.
 */
internal class BannerMessageSender(private val presenter: BannerNativeBridge, private val message: String) {

    suspend fun send() {
        // The message is dropped without notice if the presenter is gone.
        presenter.presenterRef.get()?.run {
            withContext(Dispatchers.Main) { SendMessageAction(this@run, message).execute() }
        }
    }
}
