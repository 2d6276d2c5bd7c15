/*
 * Keeps a rolling in-memory copy of the last 800 characters of log text while also sending each
 * message to Android's Log, tagged with the calling class's simple name. Every public logging
 * method first appends to the shared static buffer and then passes a level number to
 * logToPlatform. Verbose and debug messages reach the platform only after enableDebugLogs(true),
 * while info, warn and error always do. The buffer records every message whether or not debug
 * output is on, and can be read with getLoggedMessages or emptied with resetLoggedMessages.
 */
package com.draratix.android.sdk.utility;

import android.util.Log;

/**
 * Marketplace SDK log class is a wrapper to Android Log class with additional control for debugging
 */

public class DraraTixLog{
    /**
     * Limit in characters, not lines, on what the buffer keeps; trimLogBuffer drops the oldest
     * characters beyond it.
     */
    private static final int LOG_BUFFER_SIZE = 800;

    private static StringBuffer logBuffer = new StringBuffer();
    /**
     * Gates only the v and d methods; buffering happens regardless of this flag.
     */
    private static boolean debugLogsEnabled = false;

    private DraraTixLog() {

        throw new AssertionError("No instances.");
    }

    public static void v(final String message) {

        appendLine(message);

        if(debugLogsEnabled){
            logToPlatform(message, 0);
        }

    }

    public static void d(final String message) {

        appendLine(message);

        if(debugLogsEnabled){
            logToPlatform(message, 1);
        }

    }

    public static void i(final String message) {

        appendLine(message);
        logToPlatform(message, 2);
    }

    public static void w(final String message) {
        appendLine(message);
        logToPlatform(message, 3);
    }

    public static void e(final String message) {
        appendLine(message);
        logToPlatform(message, 4);
    }

    public static void e(final Throwable e) {
        String message = Log.getStackTraceString(e);
        appendLine(message);
        logToPlatform(message, 4);
    }

    /**
     * The buffer receives only the throwable's toString, while the platform log receives the full
     * stack trace appended to the message.
     */
    public static void i(final String message, final Throwable e) {
        appendThrowable(message, e);
        logToPlatform(message + "\n" + Log.getStackTraceString(e), 2);

    }


    public static void w(final String message, final Throwable e) {

        appendThrowable(message, e);
        logToPlatform(message + "\n" + Log.getStackTraceString(e), 3);
    }

    public static void e(final String message, final Throwable e) {
        appendThrowable(message, e);
        logToPlatform(message + "\n" + Log.getStackTraceString(e), 4);
    }

    // level: 0 verbose, 1 debug, 2 info, 3 warn, 4 error
    private static void logToPlatform(final String message, final int level) {
        // The frame is chosen by a fixed index, so which caller it names depends on how many calls
        // lie between that caller and this method; each public method here calls logToPlatform
        // directly.
        StackTraceElement stack = Thread.currentThread().getStackTrace()[4];
        int firstDotIndex = stack.getClassName().lastIndexOf(".");
        int firstDollarIndex = stack.getClassName().lastIndexOf("$");
        int endIndex = stack.getClassName().length();
        if (firstDollarIndex != -1) {
            endIndex = firstDollarIndex;
        }
        // The tag is the simple class name without any inner-class suffix, for example
        // "com.a.b.Foo$Inner" gives "Foo"; a name with no dot starts at index 0.
        String tag = stack.getClassName().substring(firstDotIndex + 1, endIndex);
        switch(level) {
            case 4:
                Log.e(tag, message + " ---- @ " + stack.toString() + "\n");
                break;
            case 3:
                Log.w(tag, message + " ---- @ " + stack.toString() + "\n");
                break;
            case 2:
                Log.i(tag, message + " ---- @ " + stack.toString() + "\n");
                break;
            case 1:
                Log.d(tag, message + " ---- @ " + stack.toString() + "\n");
                break;
            case 0:
                Log.v(tag, message + " ---- @ " + stack.toString() + "\n");
                break;
            default:
        }
    }

    private static void appendLine(final String message) {
        logBuffer.append(message + "\n");
        trimLogBuffer();
    }

    private static void appendThrowable(final String message,  final Throwable e) {
        logBuffer.append(message + " " + e.toString() + "\n");
        trimLogBuffer();
    }

    private static void trimLogBuffer() {
        if (logBuffer.length() > LOG_BUFFER_SIZE) {
            final int end = logBuffer.length();
            // Keeps only the newest characters, so a long message can leave a partial first line:
            // at length 850, the first 50 characters are deleted.
            logBuffer.delete(0, end - LOG_BUFFER_SIZE);
        }
    }

    public static String getLoggedMessages() {
        return logBuffer.toString();
    }

    public static void resetLoggedMessages() {
        logBuffer.delete(0, logBuffer.length());
    }

    public static void longDebugLog(final String message) {
        String m = message;
        // logs which are longer than 4000 characters are split into chunks.
        final int chunkSize = 4000;
        // For example, a 9000-character message is logged as chunks of 4000, 4000 and 1000; each
        // chunk goes through d, so it needs debug logs enabled to reach the platform.
        while (m.length() > chunkSize) {
            d(m.substring(0, chunkSize));
            m = m.substring(chunkSize);
        }
        d(m);
    }

    public static void enableDebugLogs(final boolean enable) {
        debugLogsEnabled = enable;
    }
}
