package com.draratix.android.sdk.core

import com.draratix.android.sdk.annotation.RetainMethodSignature
import com.draratix.android.sdk.core.js.JavaScriptEngine
import com.draratix.android.sdk.utility.DraraTixLog
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Controls asynchronous JavaScript calls using [kotlin.coroutines.Continuation].
 *
 * JavaScript calls back into [resume] and [resumeWithError] when an asynchronous call finishes.
 *
 * @property jsEngine the [JavaScriptEngine] this is registered with as NativeContinuationController.
 * Also serves as the delegate to evaluate JavaScript on.
 */
internal class ContinuationController(private val jsEngine: JavaScriptEngine) {
    /**
     * Plain map with no locking, so callers must reach it from one thread. An entry lives from
     * evaluateForResponseAsync until resume, resumeWithError or cancellation removes it.
     */
    private val pendingContinuations = mutableMapOf<String, Continuation<Any?>>()

    init {
        // Registers this object under a fixed global name that JavaScript uses to call resume and
        // resumeWithError.
        jsEngine.setGlobalObject("NativeContinuationController", this)
    }

    /**
     * Called from JavaScript to resume the continuation for [callerId] with [value].
     */
    @RetainMethodSignature
    fun resume(callerId: String, value: Any?) {
        DraraTixLog.d("DefaultContinuationController", "resume $callerId")
        // An unknown or already handled callerId does nothing. If the continuation was cancelled,
        // resume is ignored by the cancellable continuation.
        pendingContinuations[callerId]?.resume(value)
        pendingContinuations.remove(callerId)
    }

    /**
     * Called from JavaScript when an asynchronous call failed. Resumes the pending
     * continuation with null.
     *
     * @param callerId ID of paused [kotlin.coroutines.Continuation] to be resumed.
     * @param value the error associated with the caller.
     */
    @RetainMethodSignature
    fun resumeWithError(callerId: String, value: Any?) {
        DraraTixLog.e("DefaultContinuationController", "resumeWithError $callerId")
        // Errors are not thrown to the caller; the suspended call simply returns null, the same as
        // a JavaScript null result.
        pendingContinuations[callerId]?.resume(null)
        pendingContinuations.remove(callerId)
    }

    /**
     * Tell the [JavaScriptEngine] to execute some asynchronous [jsMethodName], with the
     * specified [firstArgument] and [secondArgument].
     *
     * Returns the return value of the JavaScript execution when it finishes executing.
     *
     * @param jsMethodName the JavaScript method name.
     * @param firstArgument the first argument as a serialized string. This argument will be sent to
     * JavaScript as a valid JSON value.
     * @param secondArgument the second argument as a serialized string. This argument will be sent to
     * JavaScript as a valid JSON value.
     */
    suspend fun evaluateForResponseAsync(
        jsMethodName: String,
        firstArgument: String,
        secondArgument: String,
    ): Any? = suspendCancellableCoroutine { continuation ->
        val id = UUID.randomUUID().toString()
        // Registered before evaluate so that a callback arriving during evaluation still finds the
        // continuation.
        pendingContinuations[id] = continuation
        // The arguments are inserted raw as JavaScript expressions, so they must already be valid
        // JSON. The id and method name are wrapped in quotes, so they must not contain a double
        // quote.
        jsEngine.evaluate(
          """
        globalThis.callAsync(
          "$id",
          "$jsMethodName",
          $firstArgument,
          $secondArgument
        )
      """.trimMargin()
        )
        // Registered after evaluate; on cancellation the entry is cleared through resumeWithError
        // with the cancellation cause.
        continuation.invokeOnCancellation(
            AsyncCancelHandler(
                callerId = id,
                continuationController = this
            )
        )
    }
}
