/*
 * Adapts a lambda to the initialization listener, forwarding every result unchanged.
 */
package com.draratix.android.sdk.core

class InitListenerAdapter(private val callback: (InitResult) -> Unit) : DraraTixIf.DraraTixInitializationListener {
    override fun onInitialized(result: InitResult) {
        callback(result)
    }
}
