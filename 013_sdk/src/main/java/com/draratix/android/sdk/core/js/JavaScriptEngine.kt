package com.draratix.android.sdk.core.js

import com.draratix.android.sdk.core.ContinuationController
import com.draratix.android.sdk.initialization.InitializationController
import com.draratix.android.sdk.initialization.InitializationFailed
import com.draratix.android.sdk.utility.DraraTixLog
import com.koushikdutta.quack.QuackContext
import java.io.Closeable

/**
 * Runs JavaScript in a [QuackContext] and reports evaluation errors to its listeners.
 */
class JavaScriptEngine : Closeable {
    /**
     * @property context the [QuackContext] contains the underlying JS engine,
     *           or null if it could not be created
     */
    val quackContext = try {
        // QuackContext.create can fail with an Error rather than an Exception, so that is what is
        // caught; the engine then runs with a null context and every evaluation becomes a no-op.
        QuackContext.create()
    } catch (e: Error) {
        DraraTixLog.e("QuickJSEngine", "Error creating context: $e")
        null
    }
    internal val listeners = mutableListOf<InitializationController>()
    internal val bridge = ContinuationController(this)

    /**Evaluates the given script
     * @param script the javascript to be evaluated
     */
    fun evaluate(script: String) {
        try {
            // The script runs inside a JS try/catch so a thrown error comes back as a string
            // prefixed with "HyprEvalError" instead of escaping the engine.
            val wrappedScript = """
          var response = undefined;
          try {
            $script
          } catch (error) {
            response = "HyprEvalError " + error;
          }
          response;
        """.trimIndent()

            // With a null context the response is null, so nothing is reported to listeners.
            val response = quackContext?.evaluate(wrappedScript)

            // Instead of throwing HyprEvalError to the top level for console log, we log whatever quack
            // has returned
            if (response?.toString()?.contains("HyprEvalError") == true) {
                // Converts the in-script error marker into a Kotlin exception so the catch below
                // notifies every listener with InitializationFailed.
                throw Exception(response.toString())
            }
        } catch (e: Exception) {
            DraraTixLog.e("Evaluate $script failed with exception $e", e)
            listeners.forEach {
                val message = e.localizedMessage ?: e.stackTrace.toString()
                it.complete(InitializationFailed(message))
            }
        }
    }
    /**Evaluates the given script and returns its result
     * @param script the javascript to be evaluated
     */
    fun evaluateScriptForResponse(script: String): Any? {
        try {
            // Unlike evaluate, the script is assigned to response, so it must be a single
            // expression whose value is returned.
            val wrappedScript = """
          var response = undefined;
          try {
            response = $script
          } catch (error) {
            response = "HyprEvalError " + error;
          }
          response;
        """.trimIndent()
            val response = quackContext?.evaluate(wrappedScript)
            // Instead of throwing HyprEvalError to the top level for console log, we log whatever quack
            // has returned
            if (response?.toString()?.contains("HyprEvalError") == true) {
                throw Exception(response.toString())
            }
            return response

        } catch (e: Exception) {
            DraraTixLog.e("evaluateScriptForResponse $script failed with exception $e", e)
            listeners.forEach {
                val message = e.localizedMessage ?: e.stackTrace.toString()
                it.complete(InitializationFailed(message))
            }
            // Null is returned both for a failed evaluation and for a missing context, so callers
            // cannot tell them apart from a script that yields null.
            return null
        }
    }

    /**Sets a property on the global object
     * @param name the property name
     * @param obj the value to set
     */
    fun setGlobalObject(name: String, obj: Any) {
        quackContext?.globalObject?.set(name, obj)
    }

    override fun close() {
        quackContext?.close()
    }
}
