package com.draratix.android.sdk.utility

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * DraraTix logging class that routes messages to the Android logger. Verbose and debug
 * logs are only written when logging is enabled.
 */

@Keep
object DraraTixLog {
    private const val VERBOSE_LOG = 0
    private const val DEBUG_LOG = 1
    private const val INFO_LOG = 2
    private const val WARNING_LOG = 3
    private const val ERROR_LOG = 4
    private var logToSystemOut: Boolean = false
    private var isLoggingToLogcatEnabled: Boolean = false
    private var isLoggingOverrideFromServerEnabled: Boolean = false
    /**
     * Ring-like buffer of recent log text, kept even when logcat output is off, and read through
     * getLoggedMessages.
     */
    private val logMessage = StringBuffer()
    internal var ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    /**
     * Upper bound, in characters, that the captured buffer is trimmed back to before each append.
     */
    private const val MAX_LOG_SIZE = 800

    // Preferences
    const val PREF_ALL_LOGGING_ENABLED = "ALL_LOGGING_ENABLED_PREF"

    /**
     * Logs a verbose log when logging is enabled.
     *
     * @param tag     The TAG for the log
     * @param message The message to log
     */
    @JvmStatic
    fun v(tag: String, message: String) {
        // Capture happens before the enabled check, so verbose and debug messages are buffered
        // even when they are not printed.
        captureLog(message)
        if (isLoggingEnabled()) {
            out(tag, message, VERBOSE_LOG)
        }
    }

    /**
     * Logs a debug log when logging is enabled.
     *
     * @param tag     The TAG for the log
     * @param message The message to log
     */
    @JvmStatic
    fun d(tag: String, message: String) {
        captureLog(message)
        if (isLoggingEnabled()) {
            out(tag, message, DEBUG_LOG)
        }
    }

    /**
     * Logs an info log.
     *
     * @param tag     The TAG for the log
     * @param message The message to log
     */
    @JvmStatic
    fun i(tag: String, message: String) {
        captureLog(message)
        out(tag, message, INFO_LOG)
    }

    /**
     * Logs a warning log.
     *
     * @param tag     The TAG for the log
     * @param message The message to log
     */
    @JvmStatic
    fun w(tag: String, message: String) {
        captureLog(message)
        out(tag, message, WARNING_LOG)
    }

    /**
     * Logs an error log.
     *
     * @param tag     The TAG for the log
     * @param message The message to log
     */
    @JvmStatic
    fun e(tag: String, message: String) {
        captureLog(message)
        out(tag, message, ERROR_LOG)
    }

    /**
     * Logs an error log.
     *
     * @param tag     The TAG for the log
     * @param throwable The Throwable
     */
    @JvmStatic
    fun e(tag: String, throwable: Throwable) {
        val msg = Log.getStackTraceString(throwable)
        captureLog(msg)
        out(tag, msg, ERROR_LOG)
    }

    /**
     * Logs an error log.
     *
     * @param tag     The TAG for the log
     * @param message The message to log
     * @param throwable The Throwable
     */
    @JvmStatic
    fun e(tag: String, message: String, throwable: Throwable) {
        // The buffer gets the message with throwable.toString(), while logcat gets the full stack
        // trace.
        captureLog(message, throwable)
        val finalMsg = "$message\n" + Log.getStackTraceString(throwable)
        out(tag, finalMsg, ERROR_LOG)
    }

    /**
     * Log levels outside 0 to 4 write only to System.out, if that is enabled, and never to logcat.
     */
    private fun out(tag: String, msg: String, logType: Int) {
        if (logToSystemOut) {
            println("$tag - $msg\n")
        }

        when (logType) {
            VERBOSE_LOG -> Log.v(tag, msg)
            DEBUG_LOG -> Log.d(tag, msg)
            INFO_LOG -> Log.i(tag, msg)
            WARNING_LOG -> Log.w(tag, msg)
            ERROR_LOG -> Log.e(tag, msg)
        }
    }

    /**
     * Synchronized so concurrent trimming and appending cannot corrupt the shared buffer.
     */
    @Synchronized
    private fun captureLog(msg: String) {
        checkBuffer()
        logMessage.append("$msg\n")
    }

    @Synchronized
    private fun captureLog(msg: String, throwable: Throwable) {
        checkBuffer()
        logMessage.append("$msg $throwable\n")
    }

    // Keeps only the most recent MAX_LOG_SIZE characters of captured logs
    private fun checkBuffer() {
        // Trimming happens before the append, so the buffer may briefly hold 800 characters plus
        // the newest message. For example, 1000 characters are cut to the last 800.
        if (logMessage.length > MAX_LOG_SIZE) {
            logMessage.delete(0, logMessage.length - MAX_LOG_SIZE)
        }
    }

    /**
     * Enables debug logging locally.
     */
    @JvmStatic
    fun enableDebugLogs(enabled: Boolean) {
        isLoggingToLogcatEnabled = enabled
    }

    /**
     * A server override turns on verbose and debug output even when enableDebugLogs(false) was
     * called.
     */
    internal fun isLoggingEnabled(): Boolean = isLoggingOverrideFromServerEnabled || isLoggingToLogcatEnabled

    internal fun logToSystemOut(enable: Boolean) {
        logToSystemOut = enable
    }

    /**
     * Logs an info log.
     *
     * @param tag     The TAG for the log
     * @param message The message to log
     * @param throwable The Throwable
     */
    fun i(tag: String, message: String, throwable: Throwable) {
        captureLog(message, throwable)
        val finalMsg = "$message\n" + Log.getStackTraceString(throwable)
        out(tag, finalMsg, INFO_LOG)
    }

    /**
     * Logs a warning log.
     *
     * @param tag     The TAG for the log
     * @param message The message to log
     * @param throwable The Throwable
     */
    fun w(tag: String, message: String, throwable: Throwable) {
        captureLog(message, throwable)
        val finalMsg = "$message\n" + Log.getStackTraceString(throwable)
        out(tag, finalMsg, WARNING_LOG)
    }

    /**
     * Not synchronized, so it may read while another thread is appending.
     */
    internal fun getLoggedMessages(): String = logMessage.toString()

    @Synchronized
    fun resetLoggedMessages() {
        logMessage.delete(0, logMessage.length)
    }

    @Suppress("unused")
    fun longDebugLog(tag: String, message: String) {
        // Splits into 4000-character chunks, recursing once per chunk. A 9000-character message
        // logs as 4000, 4000 and 1000.
        if (message.length > 4000) {
            d(tag, message.substring(0, 4000))
            longDebugLog(tag, message.substring(4000))
        } else {
            d(tag, message)
        }
    }

    /**
     * Runs setup on ioDispatcher, which can be swapped out through the internal property.
     */
    internal suspend fun setup(context: Context) {
        withContext(
            ioDispatcher
        ) { SetupLoggingCoroutine(context) }
    }

    internal suspend fun setAllLoggingEnabled(
        context:
        Context,
        enabled: Boolean
    ): Boolean = withContext(ioDispatcher) { SetAllLoggingEnabledCoroutine(context, enabled) }
}
