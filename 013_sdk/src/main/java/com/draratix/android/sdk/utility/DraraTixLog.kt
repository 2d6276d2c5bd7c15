package com.draratix.android.sdk.utility

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Logs messages according to the appropriate log level with optional
 * stack trace message. Contains utilities to retrieve logged messages,
 * reset the logged messages and enable logging.
 *
 * Keeps a bounded buffer of the most recently logged text.
 */
@Keep
object DraraTixLog {
    private const val VERBOSE_LOG = 0
    private const val DEBUG_LOG = 1
    private const val INFO_LOG = 2
    private const val WARNING_LOG = 3
    private const val ERROR_LOG = 4
    const val PREF_ALL_LOGGING_ENABLED = "ALL_LOGGING_ENABLED_PREF"

    /**
     * Maximum number of characters kept in the log buffer before it is trimmed
     */
    private const val MAX_LOG_SIZE = 800
    private val logMessage = StringBuffer()

    internal var ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    private var isLoggingToLogcatEnabled = false
    internal var isLoggingOverrideFromServerEnabled = false
    private var logToSystemOut = false

    /**
     * Log a verbose level message.
     * @param tag a tag identifier used by [android.util.Log]
     * @param message the message to be logged
     */
    @JvmStatic
    fun v(tag: String, message: String) {
        // Every message reaches the buffer, even when logcat output is off, so loggedMessages can
        // still report it.
        captureLog(message)

        // Verbose and debug output is gated on isLoggingEnabled; info, warning and error always go
        // to logcat.
        if (isLoggingEnabled()) {
            out(tag, message, VERBOSE_LOG)
        }
    }

    /**
     * Log a debug level message.
     * @param tag a tag identifier used by [android.util.Log]
     * @param message the message to be logged
     */
    @JvmStatic
    fun d(tag: String, message: String) {
        captureLog(message)

        if (isLoggingEnabled()) {
            out(tag, message, DEBUG_LOG)
        }
    }

    /**
     * Log an informational level message.
     * @param tag a tag identifier used by [android.util.Log]
     * @param message the message to be logged
     */
    @JvmStatic
    fun i(tag: String, message: String) {
        captureLog(message)
        out(tag, message, INFO_LOG)
    }

    /**
     * Log a warning level message.
     * @param tag a tag identifier used by [android.util.Log]
     * @param message the message to be logged
     */
    @JvmStatic
    fun w(tag: String, message: String) {
        captureLog(message)
        out(tag, message, WARNING_LOG)
    }

    /**
     * Log an error level message.
     * @param tag a tag identifier used by [android.util.Log]
     * @param message the message to be logged
     */
    @JvmStatic
    fun e(tag: String, message: String) {
        captureLog(message)
        out(tag, message, ERROR_LOG)
    }

    /**
     * Log an error level message which contains a [Throwable] stack trace.
     * @param tag a tag identifier used by [android.util.Log]
     * @param throwable the [Throwable] instance to be logged with stack trace
     */
    @JvmStatic
    fun e(tag: String, throwable: Throwable) {
        // The stack trace text is both the buffered entry and the logcat message, so no separate
        // message string is needed.
        val stackTrace = Log.getStackTraceString(throwable)
        captureLog(stackTrace)
        out(tag, stackTrace, ERROR_LOG)
    }

    /**
     * Log an error level message which contains a [Throwable] message.
     * @param tag a tag identifier used by [android.util.Log]
     * @param message the message to be logged
     * @param throwable the [Throwable] instance to be logged with the message
     */
    @JvmStatic
    fun e(tag: String, message: String, throwable: Throwable) {
        // The buffer gets only the throwable's toString, while logcat gets the full stack trace
        // after a newline.
        captureLog(message, throwable)
        out(tag, message + "\n" + Log.getStackTraceString(throwable), ERROR_LOG)
    }

    /**
     * Will log the message according to the [Log] type.
     *
     * Sink for all specific log calls allowing for centralized control.
     * @param tag a tag identifier used by [android.util.Log]
     * @param msg message to log
     * @param logType defines the type of log according to the log level constants.
     */
    private fun out(tag: String, msg: String, logType: Int) {
        // Console printing is independent of the logcat gate and of the level.
        if (logToSystemOut) {
            val message = "$tag - $msg" + "\n"
            println(message)
        }

        // A logType outside 0..4 matches no branch and is silently dropped.
        when (logType) {
            VERBOSE_LOG -> Log.v(tag, msg)
            DEBUG_LOG -> Log.d(tag, msg)
            INFO_LOG -> Log.i(tag, msg)
            WARNING_LOG -> Log.w(tag, msg)
            ERROR_LOG -> Log.e(tag, msg)
        }
    }

    /**
     * Adds the messages to the internal buffer.
     * Appends a newline character after each [message].
     *
     * @param message the message to be logged
     */
    @Synchronized
    private fun captureLog(message: String) {
        // Trimming happens before the append, so the buffer can exceed MAX_LOG_SIZE by up to one
        // message plus its newline until the next capture.
        checkBuffer()
        logMessage.append(message + "\n")
    }

    /**
     * Adds the messages to the internal buffer. Includes the [throwable]
     * message for the log.
     * Appends a newline character after each [message].
     *
     * @param message the message to be logged
     * @param throwable the [Throwable] instance to be logged with message
     */
    @Synchronized
    private fun captureLog(message: String, throwable: Throwable) {
        checkBuffer()
        logMessage.append("$message $throwable\n")
    }

    /**
     * Check if the buffer has exceeded it's limit and if so then remove
     * the oldest characters to get back to the limit.
     */
    private fun checkBuffer() {
        // Only the oldest characters are removed, so the kept text can start mid-message. For
        // example, length 950 with limit 800 deletes the first 150 characters.
        if (logMessage.length > MAX_LOG_SIZE) {
            logMessage.delete(0, (logMessage.length - MAX_LOG_SIZE))
        }
    }

    /**
     * Enable ( or disable ) debug log in logcat.
     * This is a separate setting from [isLoggingOverrideFromServerEnabled]
     *
     * @param enabled if true, then enable logging in logcat
     */
    @JvmStatic
    fun enableDebugLogs(enabled: Boolean) {
        isLoggingToLogcatEnabled = enabled
    }

    /**
     * if [isLoggingOverrideFromServerEnabled] or [isLoggingToLogcatEnabled] are true, this function returns true
     */
    internal fun isLoggingEnabled(): Boolean = isLoggingOverrideFromServerEnabled || isLoggingToLogcatEnabled

    /**
     * Used to override the printing of logs to the console
     * @param enable if true, logs are printed to the console
     */
    internal fun logToSystemOut(enable: Boolean) {
        logToSystemOut = enable
    }

    /**
     * Log an informational level message which contains a [Throwable] message.
     * @param tag a tag identifier used by [android.util.Log]
     * @param message the message to be logged
     * @param throwable the [Throwable] instance to be logged with the message
     */
    fun i(tag: String, message: String, throwable: Throwable) {
        captureLog(message, throwable)
        out(tag, message + "\n" + Log.getStackTraceString(throwable), INFO_LOG)
    }

    /**
     * Log a warning level message which contains a [Throwable] message.
     * @param tag a tag identifier used by [android.util.Log]
     * @param message the message to be logged
     * @param throwable the [Throwable] instance to be logged with the message
     */
    fun w(tag: String, message: String, throwable: Throwable) {
        captureLog(message, throwable)
        out(tag, message + "\n" + Log.getStackTraceString(throwable), WARNING_LOG)
    }

    /**
     * Returns a string representation of the internal buffer message.
     * Each log message is appended with a newline character.
     *
     * @return buffered log messages
     */
    internal val loggedMessages: String
        get() {
            // The getter is not synchronized, so a read may interleave with a capture on another
            // thread.
            val messages = logMessage.toString()
            return messages
        }

    /**
     * Resets the internal log buffer
     */
    @Synchronized
    fun resetLoggedMessages() {
        // Synchronized like the capture methods, so a reset never lands between a trim and its
        // append.
        logMessage.delete(0, logMessage.length)
    }

    /**
     * Splits long text into 4000-character d() calls. A 9000-character message logs as 4000, 4000
     * and 1000, each buffered and gated like any debug message.
     */
    fun longDebugLog(tag: String, message: String) {
        if (message.length > 4000) {
            d(tag, message.substring(0, 4000))
            longDebugLog(tag, message.substring(4000))
        } else {
            d(tag, message)
        }
    }

    internal suspend fun setup(context: Context) {
        // The override load runs on ioDispatcher, which is internal and replaceable so callers can
        // substitute another dispatcher.
        withContext(ioDispatcher, LoadLoggingOverrideTask(context))
    }

    internal suspend fun setAllLoggingEnabled(context: Context, enabled: Boolean): Boolean =
        withContext(ioDispatcher, SaveLoggingOverrideTask(context, enabled))
}
