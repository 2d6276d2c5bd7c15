package com.draratix.android.sdk.core

/**
 * Told when the host app comes to the foreground or goes to the background.
 */
internal interface AppLifecycleHandler {
    fun onAppForegrounded()

    fun onAppBackgrounded()
}
