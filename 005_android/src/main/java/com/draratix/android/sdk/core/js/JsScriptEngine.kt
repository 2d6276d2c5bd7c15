package com.draratix.android.sdk.core.js

import com.draratix.android.sdk.core.JsInterfaceBinder
import com.draratix.android.sdk.initialization.EvalErrorMessage
import com.draratix.android.sdk.initialization.InitializationController
import com.draratix.android.sdk.utility.DraraTixLog
import com.koushikdutta.quack.QuackContext

import java.io.Closeable

/**
 * Script engine from which JavaScript can be evaluated.
 */
internal class JsScriptEngine : Closeable {
    /**
     * Error listeners that will be notified when an error occurs when evaluating in JavaScript
     */
    val errorListeners = mutableListOf<InitializationController>()

    /**
     * Creation can throw an Error rather than an Exception; the context is then left null and
     * every evaluate, expose and close call below does nothing.
     */
    private val quackContext = try {
        QuackContext.create()
    } catch (error: Error) {
        DraraTixLog.e("QuickJSEngine", "Error creating context: $error")
        null
    }

    internal val jsBridge = JsInterfaceBinder(this)

    /**
     * Evaluates the given script
     */
    fun evaluateScript(script: String) {
        // The script runs inside a JS try/catch so script errors come back as a string tagged
        // "HyprEvalError" instead of being thrown; the trailing "response;" makes that the value
        // of the evaluation.
        val scriptToEvaluate =
            """
          var response = undefined;
          try {
            $script
          } catch (error) {
            response = "HyprEvalError " + error;
          }
          response;
        """.trimIndent()
        try {
            val response = quackContext?.evaluate(scriptToEvaluate)
            // A normal result that happens to contain the text "HyprEvalError" is also treated as
            // a failure.
            if (response != null && response.toString().contains("HyprEvalError")) {
                throw Exception(response.toString())
            }
        } catch (e: Exception) {
            DraraTixLog.e("Evaluate $script failed with exception $e", e)
            // Every registered listener receives the same error message; with no listeners, the
            // failure is only logged.
            for (listener in errorListeners) {
                listener.completeWith(
                    EvalErrorMessage(
                        e.localizedMessage ?: e.stackTrace.toString()
                    )
                )
            }
        }
    }

    /**
     * Evaluates the given script and returns the expression passed on response
     */
    fun evaluateScriptForResponse(script: String): Any? {
        // Unlike evaluateScript, the script is assigned to response, so it must be a single
        // expression for its value to be returned.
        val scriptToEvaluate =
            """
          var response = undefined;
          try {
            response = $script
          } catch (error) {
            response = "HyprEvalError " + error;
          }
          response;
        """.trimIndent()

        try {
            // A null context and a null or undefined script result both return null without
            // notifying listeners.
            val response = quackContext?.evaluate(scriptToEvaluate)
                ?: return null

            if (response.toString().contains("HyprEvalError")) {
                throw Exception(response.toString())
            }

            return response
        } catch (e: Exception) {
            DraraTixLog.e("evaluateScriptForResponse $script failed with exception $e", e)
            for (listener in errorListeners) {
                listener.completeWith(
                    EvalErrorMessage(
                        e.localizedMessage ?: e.stackTrace.toString()
                    )
                )
            }
            // Callers cannot tell a failed evaluation from a null result except through the error
            // listeners.
            return null
        }
    }

    /**
     * Exposes the passed [value] for the variable named [variableName] in the JavaScript context.
     */
    fun exposeToScript(variableName: String, value: Any) {
        // Does nothing when the context could not be created or has been closed.
        quackContext?.globalObject?.set(variableName, value)
    }

    /**
     * Closes the JavaScript context and frees all resources used.
     *
     * Do not use once this method is called.
     */
    override fun close() {
        quackContext?.close()
    }
}
