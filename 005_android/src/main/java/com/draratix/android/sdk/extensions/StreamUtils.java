package com.draratix.android.sdk.extensions;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for reading streams.
 */
public abstract class StreamUtils {
    /**
     * Reads the whole stream as UTF-8 text and closes the reader afterwards.
     *
     * @param stream the stream to read.
     * @return the text read from the stream.
     */
    @NotNull
    public static String readText(InputStream stream) {
        // An InputStreamReader is never a BufferedReader, so this always wraps it in one with an
        // 8192-char buffer.
        InputStreamReader inputStreamReader = new InputStreamReader(stream, Charsets.UTF_8);
        Closeable closeable = (Closeable)(
                (Object) inputStreamReader instanceof BufferedReader ? inputStreamReader : new BufferedReader(inputStreamReader, 8192)
        );
        Throwable closeCause = (Throwable)null;
        try {
            BufferedReader it = (BufferedReader)closeable;
            return TextStreamsKt.readText(it);
        } catch (Throwable error) {
            closeCause = error;
            throw error;
        } finally {
            // The read error is passed in so that an exception while closing is added to it as
            // suppressed rather than replacing it.
            CloseableKt.closeFinally(closeable, closeCause);
        }

    }
}
