package com.draratix.android.sdk.utility;

import android.util.Log;

/**
 * Used as a facade for {@link android.util.Log} that allows us the flexibility to send the logs to different targets
 */
public class DraraTixLog {
    /**
     * Holds only the last 800 characters of logging; StringBuffer is synchronized, so any thread
     * may log.
     */
    private static StringBuffer logBuffer; // max 800 characters

    static {
        logBuffer = new StringBuffer();
    }

    private DraraTixLog() {
        throw new AssertionError("No instances.");
    }

    /**
     * Send a VERBOSE log message.
     *
     * @param message The message you would like logged.
     */
    public static void v(String message) {
        // Every message goes into the buffer even when debug is off, so getLoggedMessages still
        // has recent history.
        appendMessage(message);

        // Verbose and debug only reach logcat when debug is true; info and above always do.
        if (DraraTixProperties.debug) {
            logWithLevel(message, 0);
        }
    }

    /**
     * Send a DEBUG log message.
     *
     * @param message The message you would like logged.
     */
    public static void d(String message) {
        appendMessage(message);

        if (DraraTixProperties.debug) {
            logWithLevel(message, 1);
        }
    }

    /**
     * Send an INFO log message.
     *
     * @param message The message you would like logged.
     */
    public static void i(String message) {
        appendMessage(message);
        logWithLevel(message, 2);
    }

    /**
     * Send a WARN log message.
     *
     * @param message The message you would like logged.
     */
    public static void w(String message) {
        appendMessage(message);
        logWithLevel(message, 3);
    }

    /**
     * Send an ERROR log message.
     *
     * @param message The message you would like logged.
     */
    public static void e(String message) {
        appendMessage(message);
        logWithLevel(message, 4);
    }

    /**
     * Send an ERROR log message with the stack trace of the {@code throwable} parameter.
     *
     * @param t The throwable for which to log the stack trace.
     */
    public static void e(Throwable t) {
        String message = android.util.Log.getStackTraceString(t);
        appendMessage(message);
        logWithLevel(message, 4);
    }

    /**
     * Send a INFO log message and log the exception.
     *
     * @param message The message you would like logged.
     * @param t The exception to log
     */
    public static void i(String message, Throwable t) {
        // The buffer gets only the throwable's toString, while logcat gets the full stack trace.
        appendThrowable(message, t);

        message += "\n" + Log.getStackTraceString(t);
        logWithLevel(message, 2);
    }

    /**
     * Send a WARN log message and log the exception.
     *
     * @param message The message you would like logged.
     * @param t The exception to log
     */
    public static void w(String message, Throwable t) {
        appendThrowable(message, t);

        message += "\n" + Log.getStackTraceString(t);
        logWithLevel(message, 3);
    }

    /**
     * Send an ERROR log message and log the exception.
     *
     * @param message The message you would like logged.
     * @param t The exception to log
     */
    public static void e(String message, Throwable t) {
        appendThrowable(message, t);

        message += "\n" + Log.getStackTraceString(t);
        logWithLevel(message, 4);
    }


    // priority: 0 = verbose, 1 = debug, 2 = info, 3 = warn, 4 = error
    private static void logWithLevel(String message, int priority) {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Index 4 skips getStackTrace, currentThread, logWithLevel and the public wrapper to reach
        // the caller; calling logWithLevel through another extra method would name the wrong
        // caller.
        StackTraceElement whereCalledFrom = stackTraceElements[4];

        int start = whereCalledFrom.getClassName().lastIndexOf(".") + 1;
        // The tag is cut at the first $ after the last dot, so inner and anonymous classes are
        // tagged with their outer class.
        int end = whereCalledFrom.getClassName().lastIndexOf("$");
        if (end == -1) {
            end = whereCalledFrom.getClassName().length();
        }

        String tag = whereCalledFrom.getClassName().substring(start, end);
        switch (priority) {
            case 0:
                Log.v(tag, message + " ---- @ " + whereCalledFrom.toString() + "\n");
                break;
            case 1:
                Log.d(tag, message + " ---- @ " + whereCalledFrom.toString() + "\n");
                break;
            case 2:
                Log.i(tag, message + " ---- @ " + whereCalledFrom.toString() + "\n");
                break;
            case 3:
                Log.w(tag, message + " ---- @ " + whereCalledFrom.toString() + "\n");
                break;
            case 4:
                Log.e(tag, message + " ---- @ " + whereCalledFrom.toString() + "\n");
                break;
            default:
                break;
        }
    }

    private static void appendMessage(String message) {
        logBuffer.append(message + "\n");
        trimLogBuffer();
    }

    private static void appendThrowable(String message, Throwable t) {
        logBuffer.append(message + " " + t.toString() + "\n");
        trimLogBuffer();
    }

    private static void trimLogBuffer() {
        // Drops the oldest text: a buffer of 1000 characters deletes its first 200, leaving 800.
        if (logBuffer.length() > 800) {
            logBuffer.delete(0, logBuffer.length() - 800);
        }
    }

    public static String getLoggedMessages() {
        return logBuffer.toString();
    }

    public static void resetLoggedMessages() {
        logBuffer.delete(0, logBuffer.length());
    }

    public static void longDebugLog(String message) {
        // Debug logs are limited to 4000 characters criteria so send in batches if needed
        while (message.length() > 4000) {
            d(message.substring(0, 4000));
            message = message.substring(4000);
        }
        d(message); // continue as usual
    }
}
