/*
 * Outcome of a completion request: success, or a status code with its message.
 */
package com.draratix.android.sdk.analytics

internal sealed class CompletionResult {
    object Success: CompletionResult()
    class ErrorResult(val statusCode: Int, val message: String): CompletionResult()
}
