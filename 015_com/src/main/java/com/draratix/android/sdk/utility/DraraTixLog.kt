package com.draratix.android.sdk.utility

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * This class logs information to DraraTixLog.
 *
 */
@Keep
object DraraTixLog {
    private const val VERBOSE_LOG = 0
    private const val DEBUG_LOG = 1
    private const val INFO_LOG = 2
    private const val WARNING_LOG = 3
    private const val ERROR_LOG = 4
    private const val SEPARATOR_STR = " ---- @ "
    /**
     * Limit in characters for the in-memory capture buffer, not for logcat output.
     */
    private const val MAX_LOG_SIZE = 800

    /**
     * StringBuffer plus the synchronized captureLog methods guard against concurrent appends from
     * different threads.
     */
    private val logMessage = StringBuffer()
    private var isLoggingOverrideFromServerEnabled = false
    private var isLoggingToLogcatEnabled = false
    private var logToSystemOut = false

    internal var ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    const val PREF_ALL_LOGGING_ENABLED = "ALL_LOGGING_ENABLED_PREF"

    /**
     * Log verbose messages to DraraTixLog and logcat if logging is enabled.
     *
     * @param message The message you would like logged.
     */
    @JvmStatic
    fun v(message: String?) {
        // Null messages are neither captured nor printed.
        message?.let {
            captureLog(message)
            if (isLoggingEnabled()) {
                out(message, VERBOSE_LOG)
            }
        }
    }

    /**
     * Log verbose messages to DraraTixLog and logcat if logging is enabled.
     *
     * @param tag The tag of the log message.
     * @param message The message you would like logged.
     */
    @JvmStatic
    fun v(tag: String, message: String) {
        captureLog(message)
        if (isLoggingEnabled()) {
            out(tag, message, VERBOSE_LOG)
        }
    }

    /**
     * Log debug messages to DraraTixLog and logcat if logging is enabled.
     *
     * @param message The message you would like logged.
     */
    @JvmStatic
    fun d(message: String?) {
        message?.let {
            captureLog(message)
            if (isLoggingEnabled()) {
                out(message, DEBUG_LOG)
            }
        }
    }

    /**
     * Log debug messages to DraraTixLog and logcat if logging is enabled.
     *
     * @param tag The tag of the log message.
     * @param message The message you would like logged.
     */
    @JvmStatic
    fun d(tag: String, message: String) {
        // Messages are always captured in memory. Output here depends on isLoggingEnabled, while
        // the i, w and e variants always print.
        captureLog(message)
        if (isLoggingEnabled()) {
            out(tag, message, DEBUG_LOG)
        }
    }

    /**
     * Log info messages to DraraTixLog and logcat.
     *
     * @param tag The tag of the log message.
     * @param message The message you would like logged.
     */
    @JvmStatic
    fun i(tag: String, message: String) {
        captureLog(message)
        out(tag, message, INFO_LOG)
    }

    /**
     * Log info messages to DraraTixLog and logcat.
     *
     * @param message The message you would like logged.
     */
    @JvmStatic
    fun i(message: String?) {
        message?.let {
            captureLog(message)
            out(message, INFO_LOG)
        }
    }

    /**
     * Log warning messages to DraraTixLog and logcat.
     *
     * @param message The message you would like logged.
     */
    @JvmStatic
    fun w(message: String?) {
        message?.let {
            captureLog(message)
            out(message, WARNING_LOG)
        }
    }

    /**
     * Log warning messages to DraraTixLog and logcat.
     *
     * @param tag The tag of the log message.
     * @param message The message you would like logged.
     */
    @JvmStatic
    fun w(tag: String, message: String) {
        captureLog(message)
        out(tag, message, WARNING_LOG)
    }

    /**
     * Log error messages to DraraTixLog and logcat.
     *
     * @param message The message you would like logged.
     */
    @JvmStatic
    fun e(message: String?) {
        message?.let {
            captureLog(message)
            out(message, ERROR_LOG)
        }
    }

    /**
     * Log error messages to DraraTixLog and logcat.
     *
     * @param tag The tag of the log message.
     * @param message The message you would like logged.
     */
    @JvmStatic
    fun e(tag: String, message: String) {
        captureLog(message)
        out(tag, message, ERROR_LOG)
    }

    /**
     * Log error messages to DraraTixLog and logcat.
     *
     * @param throwable The throwable you would like logged.
     */
    @JvmStatic
    fun e(throwable: Throwable) {
        val message = Log.getStackTraceString(throwable)
        captureLog(message)
        out(message, ERROR_LOG)
    }

    /**
     * Log error messages to DraraTixLog and logcat.
     *
     * @param message The message you would like logged.
     * @param throwable The throwable you would like logged.
     */
    @JvmStatic
    fun e(message: String, throwable: Throwable) {
        captureLog(message, throwable)
        out("$message\n${Log.getStackTraceString(throwable)}", ERROR_LOG)
    }

    private fun out(msg: String, logType: Int) {
        val stack = Thread.currentThread().stackTrace
        // Frame 4 assumes a fixed call depth: the stack-trace frames, then out, then the public
        // log method, then its caller. Calling out through an extra helper would tag the wrong
        // frame.
        val caller = stack[4]
        // When the name has no dot, -1 + 1 gives 0, so the name is kept from its start.
        val s1 = caller.className.lastIndexOf(".") + 1
        // drop the package and any nested or anonymous class suffix
        val s2: Int = caller.className.lastIndexOf("$").let {
            if (it == -1) {
                caller.className.length
            } else {
                it
            }
        }
        // For example, "com.x.Foo$bar" yields "Foo".
        val className = caller.className.substring(s1, s2)

        out(className, msg + SEPARATOR_STR + caller, logType)
    }

    private fun out(tag: String, msg: String, logType: Int) {
        if (logToSystemOut) {
            System.out.println(tag + " - " + msg + "\n")
        }
        when (logType) {
            VERBOSE_LOG -> Log.v(tag, msg)
            DEBUG_LOG -> Log.d(tag, msg)
            INFO_LOG -> Log.i(tag, msg)
            WARNING_LOG -> Log.w(tag, msg)
            ERROR_LOG -> Log.e(tag, msg)
        }
    }

    @Synchronized
    private fun captureLog(message: String) {
        checkBuffer()
        logMessage.append("$message\n")
    }

    @Synchronized
    private fun captureLog(message: String, throwable: Throwable) {
        checkBuffer()
        logMessage.append("$message $throwable\n")
    }

    /**
     * The trim runs before the append, so the buffer can exceed the limit by the newest message.
     * At length 1000 the first 200 characters are dropped, keeping the last 800.
     */
    private fun checkBuffer() {
        if (logMessage.length > MAX_LOG_SIZE) {
            logMessage.delete(0, logMessage.length - MAX_LOG_SIZE)
        }
    }

    @JvmStatic
    fun enableDebugLogs(enabled: Boolean) {
        isLoggingToLogcatEnabled = enabled
    }

    internal fun isLoggingEnabled(): Boolean {
        // Either the stored server override or the developer flag turns on debug and verbose
        // output.
        return isLoggingOverrideFromServerEnabled || isLoggingToLogcatEnabled
    }

    /**
     * Also print log output to System.out.
     */
    internal fun logToSystemOut(enable: Boolean) {
        this.logToSystemOut = enable
    }

    @JvmStatic
    fun i(message: String, throwable: Throwable) {
        captureLog(message, throwable)
        out("$message\n${Log.getStackTraceString(throwable)}", INFO_LOG)
    }

    @JvmStatic
    fun w(message: String, throwable: Throwable) {
        captureLog(message, throwable)
        out("$message\n${Log.getStackTraceString(throwable)}", WARNING_LOG)
    }

    @JvmStatic
    val loggedMessages: String
        get() = logMessage.toString()

    /** The endpoints the SDK's log reports go to besides the base URL. */
    val telemetryEndpoints: MutableSet<String> = mutableSetOf()

    fun addEndpointForTelemetry(endpoint: String) {
        telemetryEndpoints.add(endpoint)
    }

    @Synchronized
    fun resetLoggedMessages() {
        logMessage.delete(0, logMessage.length)
    }

    fun longDebugLog(tag: String, message: String) {
        // The message is split into 4000-character pieces. For example, 9000 characters log as
        // 4000, 4000 and 1000.
        if (message.length > 4000) {
            d(tag, message.substring(0, 4000))
            longDebugLog(tag, message.substring(4000))
        } else {
            d(tag, message)
        }
    }

    internal suspend fun setup(context: Context) = withContext(ioDispatcher) {
        val sp = context.getSharedPreferences(
            "draratix_prefs_internal", Context.MODE_PRIVATE
        )
        // Defaults to false when the preference was never written.
        isLoggingOverrideFromServerEnabled = sp.getBoolean(PREF_ALL_LOGGING_ENABLED, false)
    }

    internal suspend fun setAllLoggingEnabled(context: Context, enabled: Boolean): Boolean =
        withContext(ioDispatcher) {
            // The in-memory flag changes before the write, so it applies even if commit fails.
            isLoggingOverrideFromServerEnabled = enabled

            val editor = context.getSharedPreferences(
                "draratix_prefs_internal", Context.MODE_PRIVATE
            ).edit()
            editor.putBoolean(PREF_ALL_LOGGING_ENABLED, enabled)
            // commit writes synchronously, which is why it runs on the IO dispatcher. Its result,
            // whether the write succeeded, is returned.
            editor.commit()
        }
}
