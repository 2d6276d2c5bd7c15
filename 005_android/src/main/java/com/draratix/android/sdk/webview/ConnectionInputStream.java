/*
 * Wraps an HttpURLConnection's stream so that closing the reader also disconnects the connection.
 * Each read and available call goes straight to the wrapped stream. Close shuts the stream first
 * and then disconnects, even if the stream's close throws.
 */
package com.draratix.android.sdk.webview;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Wraps a connection's input stream and disconnects the HttpURLConnection when the stream is closed,
 * since HttpURLConnection does not disconnect itself.
 */
public final class ConnectionInputStream extends InputStream {
    public final HttpURLConnection connection;
    public final InputStream stream;

    public ConnectionInputStream(HttpURLConnection connection, InputStream stream) {
        this.connection = connection;
        this.stream = stream;
    }

    @Override
    public int read() throws IOException {
        return stream.read();
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        return stream.read(bytes);
    }

    @Override
    public int read(byte[] bytes, int off, int len) throws IOException {
        return stream.read(bytes, off, len);
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    @Override
    public void close() {
        // The inner finally runs disconnect even when stream.close fails; that IOException is then
        // rethrown unchecked, so close declares no exception.
        try {
            try {
                stream.close();
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
