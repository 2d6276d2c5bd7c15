package com.draratix.android.sdk.assert_

import androidx.annotation.Keep

import com.draratix.android.sdk.analytics.ClientErrorController

/**
 * Very simple interface used for asserting whether or not the current thread is running on the
 * correct thread for the running method.
 */
@Keep
interface ThreadAssert {

    var clientErrorController : ClientErrorController?

    fun runningOnMainThread()

    fun runningOnBackgroundThread()

    /**
     * Should call this in a method we know it should NEVER be calling this.
     */
    fun shouldNeverBeCalled(errorMessage: String?)

    object ThreadAssertMessages {
        fun buildMessage(mainOrBackground: String): String {
            // Stack index of the method that called the assertion
            val lineAt = 4
            var methodName: String? = null
            var lineNumber : Int = -1
            var className: String? = null

            // Captures the stack from inside buildMessage, so calling it from any other depth
            // reports the wrong frame.
            val stackTraceElements = Thread.currentThread().stackTrace
            // Index 4 skips the frames for the stack walk itself, buildMessage and the assert
            // method, so it is meant to land on the caller of the assertion. On a shorter stack,
            // method and class print as "null" and line as -1.
            if(stackTraceElements.size > lineAt) {
                val stackTraceElement = stackTraceElements[lineAt]
                methodName = stackTraceElement.methodName
                className = stackTraceElement.className
                lineNumber = stackTraceElement.lineNumber
            }
            // Reports the thread's name alongside the required one, so a report reads like "Main
            // Thread. But was calling on the pool-1 thread".
            return String.format(
                "Method %s must called on the %s Thread. But was calling on the %s thread. Class: %s, line: %d",
                methodName,
                mainOrBackground,
                Thread.currentThread().name,
                className,
                lineNumber
            )
        }
    }
}
