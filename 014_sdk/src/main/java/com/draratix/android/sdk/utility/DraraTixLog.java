/*
 * Logs through android.util.Log and also keeps the newest 800 characters of every message in a
 * static buffer that callers can read or clear. Verbose and debug output reach the system log only
 * after enableDebugLogs(true), while info, warn and error always do; every level goes into the
 * buffer. The tag and location come from a frame of the current stack trace.
 */
package com.draratix.android.sdk.utility;

import android.util.Log;

/**
 * Logging class for DraraTix SDK
 */
public class DraraTixLog {
    /**
     * Shared by every thread and every level; StringBuffer synchronizes each of its calls
     * individually.
     */
    private static StringBuffer loggedMessages = new StringBuffer();
    private static boolean debugEnabled = false;

    private DraraTixLog() {
        throw new AssertionError("No instances.");
    }

    public static void v(String msg) {
        appendMessage(msg);
        if (debugEnabled)
            logAtLevel(msg, 0);
    }

    public static void d(String msg) {
        appendMessage(msg);
        if (debugEnabled)
            logAtLevel(msg, 1);
    }

    public static void i(String msg) {
        appendMessage(msg);
        logAtLevel(msg, 2);
    }

    public static void w(String msg) {
        appendMessage(msg);
        logAtLevel(msg, 3);
    }

    public static void e(String msg) {
        appendMessage(msg);
        logAtLevel(msg, 4);
    }

    public static void e(Throwable t) {
        String msg = Log.getStackTraceString(t);
        appendMessage(msg);
        logAtLevel(msg, 4);
    }

    public static void i(String msg, Throwable t) {
        appendThrowable(msg, t);
        logAtLevel(msg + "\n" + Log.getStackTraceString(t), 2);
    }

    public static void w(String msg, Throwable t) {
        appendThrowable(msg, t);
        logAtLevel(msg + "\n" + Log.getStackTraceString(t), 3);
    }

    public static void e(String msg, Throwable t) {
        appendThrowable(msg, t);
        logAtLevel(msg + "\n" + Log.getStackTraceString(t), 4);
    }

    /*
     * @param verbosityLevel 0 = verbose, 1 = debug, 2 = info, 3 = warn, 4 = error
     */
    private static void logAtLevel(String message, int verbosityLevel) {
        // The frame at index 4 supplies both the tag and the location text appended to the
        // message.
        StackTraceElement callingClass = Thread.currentThread().getStackTrace()[4];
        int startingIndex = callingClass.getClassName().lastIndexOf(".") + 1;
        int endingIndex = callingClass.getClassName().lastIndexOf("$");
        if (endingIndex == -1) {
            endingIndex = callingClass.getClassName().length();
        }

        // Example: for a class named com.x.Foo$1 the start is just past the last '.', the end is
        // the '$', and the tag becomes "Foo"; with no '$' the tag runs to the end of the name.
        String className = callingClass.getClassName().substring(startingIndex, endingIndex);
        // A level outside 0 to 4 matches no case and logs nothing.
        switch (verbosityLevel) {
            case 0:
                Log.v(className, message + " ---- @ " + callingClass.toString() + "\n");
                break;
            case 1:
                Log.d(className, message + " ---- @ " + callingClass.toString() + "\n");
                break;
            case 2:
                Log.i(className, message + " ---- @ " + callingClass.toString() + "\n");
                break;
            case 3:
                Log.w(className, message + " ---- @ " + callingClass.toString() + "\n");
                break;
            case 4:
                Log.e(className, message + " ---- @ " + callingClass.toString() + "\n");
                break;
        }
    }

    private static void appendMessage(String message) {
        loggedMessages.append(message + "\n");
        trimLoggedMessages();
    }

    private static void appendThrowable(String message, Throwable t) {
        loggedMessages.append(message  + " " + t.toString()  + "\n");
        trimLoggedMessages();
    }

    /**
     * Keeps only the newest 800 characters: at length 850 the first 50 are deleted, which can cut
     * the oldest message partway through.
     */
    private static void trimLoggedMessages() {
        final int maxCharacters = 800;
        if (loggedMessages.length() > maxCharacters) {
            loggedMessages.delete(0, loggedMessages.length() - maxCharacters);
        }
    }

    public static String getLoggedMessages() {
        return loggedMessages.toString();
    }

    public static void resetLoggedMessages() {
        loggedMessages.delete(0, loggedMessages.length());
    }

    /**
     * Logs the string through d() in chunks of 4000 characters
     * to prevent the string from being cut off
     */
    public static void longDebugLog(String longString) {
        // A 9000-character string is logged as chunks of 4000, 4000 and 1000; each chunk goes
        // through d(), so it reaches the system log only when debug is enabled but always enters
        // the buffer.
        while (longString.length() > 4000) {
            d(longString.substring(0, 4000));

            longString = longString.substring(4000);
        }
        d(longString);
    }

    public static void enableDebugLogs(boolean debugFlag) {
        debugEnabled = debugFlag;
    }
}
