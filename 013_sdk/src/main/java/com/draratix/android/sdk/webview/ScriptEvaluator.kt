package com.draratix.android.sdk.webview

/**
 * Interface for executing functions in the WebView context.
 */
internal interface ScriptEvaluator {

    /**
     * Evaluate the provided [methodName] with the data in [argument].
     * Only one argument is supported.
     */
    fun evaluate(methodName: String, argument: String? = null)

    companion object {
        /**
         * Invokes the evaluation on the [client] with a method name defined in the calling site.
         */
        fun invokeMethod(client: NativeObject, methodName: String) = client.bridge.evaluate(methodName)
    }
}
