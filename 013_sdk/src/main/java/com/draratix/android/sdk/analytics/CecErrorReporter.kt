package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.core.js.JavaScriptEngine
import com.draratix.android.sdk.utility.ErrorType

/**
 * A class to report cec errors
 */
class CecErrorReporter(private val jsEngine: JavaScriptEngine) {

    /**
     * Report errors with severity.
     */
    fun reportError(draraTixErrorType: ErrorType, errorMessage: String, severity: Int) {
        // The enum constant name is used verbatim as the type, so renaming an ErrorType constant
        // changes what the script receives.
        val errorType = draraTixErrorType.name

        // Escape the message so it stays inside the single-quoted JavaScript string literal
        val escapedMessage = errorMessage
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")

        // The severity is inserted unquoted, so it arrives in JavaScript as a number rather than a
        // string.
        jsEngine.evaluateScriptForResponse(
            "dispatchCEC({ " +
                    "message:'$escapedMessage', " +
                    "type:'$errorType', " +
                    "severity:$severity })"
        )

    }
}
