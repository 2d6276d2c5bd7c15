/*
 * Runs JavaScript in a QuackContext that is created once at construction, and reports failed
 * evaluations to registered error listeners instead of throwing. The suspend methods move to the
 * injected dispatcher before evaluating, while evaluate and exposeObject run on the caller's
 * thread. If the context could not be created, every evaluation returns null or false and no
 * listener hears of it. Nothing clears the context after close.
 */
package com.draratix.android.sdk.core.js

import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.utility.DraraTixLog
import com.koushikdutta.quack.QuackContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class QuackJsEngine(
    private val defaultDispatcher: CoroutineDispatcher,
) : JsEngine {
    /**
     * Listeners are notified in the order they were added. Adding the same listener twice means it
     * is called twice, and remove drops only one occurrence.
     */
    private val listeners = mutableListOf<JavascriptErrorListener>()

    private var context: QuackContext? = null

    private var analytics: ClientErrorController? = null

    init {
        // This catches Error, not Exception, so a failure to create the native context leaves
        // context null instead of failing construction.
        context = try {
            QuackContext.create()
        } catch (e: Error) {
            DraraTixLog.e("Error creating context: $e")
            null
        }
    }

    fun setAnalytics(analytics: ClientErrorController?) {
        this.analytics = analytics
    }

    override fun isReady(): Boolean {
        return false
    }

    override suspend fun executeAsync(script: String) {
        withContext(defaultDispatcher) {
            DraraTixLog.d("Evaluating $script")
            try {
                context?.evaluate(script)
            } catch (e: Exception) {
                DraraTixLog.e("Exception  $e")
                for (listener in listeners) {
                    // When the exception has no message, this falls back to the stack-trace
                    // array's toString.
                    listener.onError(e.localizedMessage ?: e.stackTrace.toString())
                }
            }
        }
    }

    /**
     * The result is null both when evaluation throws and when there is no context, so callers
     * can't tell either case from a script that really returns null.
     */
    override suspend fun evaluateForResult(script: String): Any? =
        withContext(defaultDispatcher) {
            DraraTixLog.d("Evaluating $script")

            try {
                return@withContext context?.evaluate(script)
            } catch (e: Exception) {
                DraraTixLog.e("Evaluate $script failed with exception $e", e)
                for (listener in listeners) {
                    listener.onError(e.localizedMessage ?: e.stackTrace.toString())
                }
            }

            return@withContext null
        }

    override fun evaluate(script: String): Any? {
        DraraTixLog.d("Evaluating script $script")
        try {
            return context?.evaluate(script)
        } catch (e: Exception) {
            DraraTixLog.e("Evaluate $script failed with exception $e", e)
            for (listener in listeners) {
                listener.onError(e.localizedMessage ?: e.stackTrace.toString())
            }
        }

        return null
    }

    override fun exposeObject(obj: Any, name: String) {
        // This makes obj reachable from scripts as a global named name. It has no effect while
        // context is null.
        context?.globalObject?.set(name, obj)
    }

    override suspend fun loadSharedCode(code: String): Boolean =
        withContext(defaultDispatcher) {
            // A missing context is only logged, not passed to the listeners, and the method
            // reports false.
            val jsContext = context ?: run {
                DraraTixLog.e("There was an error creating the JS Interpreter")
                return@withContext false
            }

            try {
                jsContext.evaluate(code)
            } catch (e: Exception) {
                DraraTixLog.e("Error loading shared code")
                for (listener in listeners) {
                    listener.onError(e.localizedMessage ?: e.stackTrace.toString())
                }
                return@withContext false
            }

            // True only means that evaluate returned without throwing.
            return@withContext true
        }

    override fun addListener(listener: JavascriptErrorListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: JavascriptErrorListener) {
        listeners.remove(listener)
    }

    override fun close() {
        context?.close()
    }
}
