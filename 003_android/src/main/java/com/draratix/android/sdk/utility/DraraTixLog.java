package com.draratix.android.sdk.utility;

import android.util.Log;

/**
 * DraraTixLog
 * 
 * Utility class based on android.util.LOG to perform error logging. All methods are static,
 * thus a DraraTixLog can be invoked without creating an new instance.
 * 
 */
@SuppressWarnings("ALL")
public class DraraTixLog
{
    private static final int VERBOSE_LOG = 0;
    private static final int DEBUG_LOG = 1;
    private static final int INFO_LOG = 2;
    private static final int WARNING_LOG = 3;
    private static final int ERROR_LOG = 4;

    private static final String SEPARATOR_STR = " ---- @ ";

    // Captured logging
    private static StringBuffer _logMessage = new StringBuffer();
    /**
     * The buffer counts chars, not bytes, so multi-byte text can be larger than 512kb once
     * encoded.
     */
    private static final int MAX_LOG_SIZE = 512 * 1024; //512kb

    /**
     * A compile-time constant, so with debug false the logcat branches are dead code while capture
     * still runs.
     */
    private static final boolean IS_ENABLE = DraraTixProperties.debug;

    private DraraTixLog()
    {
        throw new AssertionError("No instances.");
    }

    /**
     * Send a VERBOSE log message.
     *
     * @param msg The message you would like logged.
     */
    public static void v(String msg) {
        // Capture runs whether or not IS_ENABLE is set, so the buffer for getLoggedMessages fills
        // in every build.
        captureLog(msg);
        if (IS_ENABLE) {
            out(msg, VERBOSE_LOG);
        }
    }

    /**
     * Send a DEBUG log message.
     *
     * @param msg The message you would like logged.
     */
    public static void d(String msg) {
        captureLog(msg);
        if (IS_ENABLE) {
            out(msg, DEBUG_LOG);
        }
    }

    /**
     * Send an INFO log message.
     *
     * @param msg The message you would like logged.
     */
    public static void i(String msg) {
        captureLog(msg);
        if (IS_ENABLE) {
            out(msg, INFO_LOG);
        }
    }

    public static void w(String msg) {
        captureLog(msg);
        if (IS_ENABLE) {
            out(msg, WARNING_LOG);
        }
    }

    /**
     * Send an ERROR log message.
     *
     * @param msg The message you would like logged.
     */
    public static void e(String msg) {
        captureLog(msg);
        if (IS_ENABLE) {
            out(msg, ERROR_LOG);
        }
    }

    /**
     * Send an ERROR exception message with StackTrace.
     *
     * @param throwable The throwable you would like logged.
     */
    public static void e(Throwable throwable) {
        // The captured copy here is the full stack trace, while the two-argument forms capture
        // only throwable.toString().
        String msg = Log.getStackTraceString(throwable);
        captureLog(msg);
        if (IS_ENABLE) {
            out(msg, ERROR_LOG);
        }
    }

    /**
     * Send an INFO log message and exception message with StackTrace.
     * 
     * @param msg The message you would like logged.
     * @param throwable The throwable you would like logged.
     */
    public static void i(String msg, Throwable throwable) {
        captureLog(msg, throwable);
        if (IS_ENABLE) {
            out(msg + "\n" + Log.getStackTraceString(throwable), INFO_LOG);
        }
    }

    /**
     * Send a WARN log message and exception message with StackTrace.
     *
     * @param msg The message you would like logged.
     * @param throwable The throwable you would like logged.
     */
    public static void w(String msg, Throwable throwable) {
        captureLog(msg, throwable);
        if (IS_ENABLE) {
            out(msg + "\n" + Log.getStackTraceString(throwable), WARNING_LOG);
        }
    }

    /**
     * Send an ERROR log message and exception message with StackTrace.
     * 
     * @param msg The message you would like logged.
     * @param throwable An exception to log
     */
    public static void e(String msg, Throwable throwable) {
        captureLog(msg, throwable);
        if (IS_ENABLE) {
            out(msg + "\n" + Log.getStackTraceString(throwable), ERROR_LOG);
        }
    }

    /**
     * Output the Logging
     * 
     * @param msg Message to output
     * @param logType Log Type to output (verbose, debug, info, warning, error)
     */
    private static void out(String msg, int logType)
    {
        Thread thread = Thread.currentThread();
        StackTraceElement[] stack = thread.getStackTrace();
        // Index 4 skips getStackTrace, out, the public v/d/i/w/e method and the frame below it, so
        // it only points at the app caller when out is reached through exactly one public method;
        // longDebugLog adds frames, so its tag and location name DraraTixLog itself.
        StackTraceElement element = stack[4];
        final int start = element.getClassName().lastIndexOf(".") + 1;

        // if an anon. inner class, strip inner class tag 
        int end = element.getClassName().lastIndexOf("$");    
        if (end == -1) {
            end = element.getClassName().length();
        }
        String tag = element.getClassName().substring(start, end); 

        switch (logType) {
        case VERBOSE_LOG:
            // Each line has the calling frame appended after SEPARATOR_STR, for example "msg ----
            // @ a.b.C.m(C.java:10)".
            Log.v(tag, (msg + SEPARATOR_STR + element.toString()) + '\n');
            break;
        case DEBUG_LOG:
            Log.d(tag, (msg + SEPARATOR_STR + element.toString()) + '\n');
            break;
        case INFO_LOG:
            Log.i(tag, (msg + SEPARATOR_STR + element.toString()) + '\n');
            break;
        case WARNING_LOG:
            Log.w(tag, (msg + SEPARATOR_STR + element.toString()) + '\n');
            break;
        case ERROR_LOG:
            Log.e(tag, (msg + SEPARATOR_STR + element.toString()) + '\n');
            break;

        }
    }

    /**
     * Save the logs
     * 
     * @param msg The message to append to the captured log buffer.
     */
    private static void captureLog(String msg)
    {
        _logMessage.append(msg + '\n');
        checkBuffer();
    }

    private static void captureLog(String msg, Throwable throwable) {
        // A null throwable throws NullPointerException here, before anything reaches logcat.
        _logMessage.append(msg + " " + throwable.toString() + '\n');
        checkBuffer();
    }

    /**
     * Reduce the size of the string buffer, so we don't go over limits passing the message
     * to the backend.
     */
    private static void checkBuffer() {
        // Trimming deletes from the front and keeps the newest MAX_LOG_SIZE chars, which can cut
        // the oldest kept message mid-line.
        if (_logMessage.length() > MAX_LOG_SIZE) {
            _logMessage.delete(0, _logMessage.length() - MAX_LOG_SIZE);
        }
    }

    /**
     * Get the Logged Messages
     * 
     * @return String of Captured Log Messages
     */
    public static String getLoggedMessages()
    {
        return _logMessage.toString();
    }

    /**
     * Clear the captured log buffer.
     */
    public static void resetLoggedMessages() {
        _logMessage.delete(0, _logMessage.length());
    }

    /**
     *  Use to log really long messages that don't fit into the size limits of logcat.
     */
    public static void longDebugLog(String longmessage) {
        if (DraraTixLog.IS_ENABLE) {
            // Android log buffer only takes up 4 * 1024 Bytes at a time.  So cut the message into chunks.  
            final int MAX_LOG_SIZE = 4000;
            // A 9000-char message logs as chunks of 4000, 4000 and 1000; each chunk also goes into
            // the capture buffer through d.
            if (longmessage.length() > MAX_LOG_SIZE) {
                // If longer than max, log the chunk and call recursively
                DraraTixLog.d(longmessage.substring(0, MAX_LOG_SIZE));
                longDebugLog(longmessage.substring(MAX_LOG_SIZE));
            } else {
                // less than max, so just log
                DraraTixLog.d(longmessage);
            }
        }
    }
}
