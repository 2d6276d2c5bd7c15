/*
 * Keeps one static DiskLruCache under the app files directory and wraps reads, writes, length
 * checks and deletion of its entries. openCache must succeed first. Until then, and again after
 * clearAllCache, each accessor logs and returns false, 0 or null. Each method asserts its calling
 * thread: opening, lookups, removal, size and clearing on draratix_disk_io_thread, writes and
 * getLength on draratix_vast_download_thread, and isCacheOpen on the main thread.
 */
package com.draratix.android.sdk;

import android.content.Context;

import com.draratix.android.sdk.utility.DiskLruCache;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;

/**
 * Static wrapper around one shared DiskLruCache stored under filesDir/draratix_cache; each entry
 * holds a single value at index 0.
 */
public class DiskLruCacheHelper {

    /**
     * Shared by all methods. It is null until openCache succeeds and again after clearAllCache,
     * which is why every accessor checks it first.
     */
    private static DiskLruCache diskCache = null;

    /**
     * Returns true when a cache is already open or has just been opened, and an open cache is
     * reused rather than reopened. A null context or an IOException from opening returns false and
     * leaves the field null.
     */
    protected static boolean openCache(final Context context) {
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        if (context != null) {
            if (diskCache == null) {
                File file = getCacheFile(context);
                try {
                    diskCache = DiskLruCache.open(file, 1, 1, 0);
                } catch (IOException e) {
                    DraraTixLog.e("Unable to create DiskLruCache", e);
                    return false;
                }
            }
            return true;
        } else {
            DraraTixLog.e("Unable to create DiskLruCache because context is null");
            return false;
        }
    }

    /**
     * The snapshot is closed at once, and a closed cache or any lookup exception is reported as
     * false.
     */
    public static boolean containsKeyDiskCache(final String key) {
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        if (diskCache == null) {
            DraraTixLog.e("DiskLruCache is null");
            return false;
        }
        try {
            DiskLruCache.Snapshot snapshot = diskCache.get(key);
            if (snapshot != null) {
                snapshot.close();
            }
            return snapshot != null;
        } catch (Exception e) {
            DraraTixLog.e(new StringBuilder(
                    "Failed to get from DiskLruCache: ").append(e.getMessage()).toString());
            return false;
        }
    }

    /**
     * An IOException from the cache propagates to the caller, while a closed cache is only logged.
     */
    public static void removeFromDiskCache(final String key) throws IOException {
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        if (diskCache != null) {
            diskCache.remove(key);
        } else {
            DraraTixLog.e("DiskLruCache is null");
        }
    }

    /**
     * The context must be non-null because getCacheFile calls getFilesDir on it.
     */
    public static String getFilePathDiskCache(final String key, final Context context) {
        // Builds the path of value 0 for the key, e.g. key "abc" gives
        // filesDir/draratix_cache/abc.0, without checking that the file exists.
        return getCacheFile(context) + File.separator + key + ".0";
    }

    /**
     * Returns the byte length of value 0. It returns 0 when the cache is closed, the key is absent
     * or reading fails, so all of these cases look the same to the caller.
     */
    public static synchronized long getLength(final String key) {
        Utils.assertRunningOnThreadName("draratix_vast_download_thread");
        if (diskCache == null) {
            DraraTixLog.e("DiskLruCache is null");
            return 0;
        }
        DiskLruCache.Snapshot value = null;
        long length = 0;
        try {
            value = diskCache.get(key);
            if (value == null) {
                return 0;
            }

            length = value.getLength(0);
        } catch (Exception e) {
            DraraTixLog.e(new StringBuilder(
                    "Failed to get key, ").append(key).append(", from DiskLruCache").toString(), e);
        } finally {
            if (value != null) {
                value.close();
            }
        }

        return length;
    }

    /**
     * Returns true only when the data was committed with no editor errors. A null editor or any
     * exception gives false.
     */
    public static synchronized boolean putToDiskCache(
            final String key,
            final InputStream inputStream,
            final boolean shouldDownloadAsPartial
    ) {
        Utils.assertRunningOnThreadName("draratix_vast_download_thread");
        if (diskCache == null) {
            DraraTixLog.e("DiskLruCache is null");
            return false;
        }

        DiskLruCache.Editor editor = null;
        OutputStream outputStream = null;
        try {
            editor = diskCache.edit(key);
            if (editor != null) {
                InputStream ips = inputStream;
                // For a resumed download, the stored bytes are read first and the new stream
                // follows them. For example, 4000 cached bytes plus 2000 new ones are rewritten as
                // one 6000-byte value.
                if (shouldDownloadAsPartial) {
                    InputStream is = editor.newInputStream(0);
                    ips = new SequenceInputStream(is, inputStream);
                }
                outputStream = new BufferedOutputStream(editor.newOutputStream(0));
                copyStream(ips, outputStream);
            }
        } catch (Exception e) {
            DraraTixLog.e(new StringBuilder(
                    "Unable to finish writing to DiskLruCache with exception: ").append(e.getMessage()).toString());
            // This false still stands when the finally block below commits the bytes copied so
            // far.
            return false;
        } finally {
            try {
                // editor.edit returned null or the write failed before the output stream was
                // created; the open edit is aborted and nothing is committed. A copy that fails
                // midway still commits what was written, so the download can resume from it.
                if (outputStream == null) {
                    DraraTixLog.e(new StringBuilder("OutputStream is null. key: ").append(key).toString());
                    if (editor != null) {
                        editor.abort();
                    }
                    return false;
                } else {
                    outputStream.flush();
                    outputStream.close();
                    // The commit comes after the buffered stream is flushed and closed, so every
                    // buffered byte reaches the entry first.
                    editor.commit();
                    if (editor.hasErrors()) {
                        DraraTixLog.e(new StringBuilder(
                                "There was an error during writing to the disk. key: ").append(key).toString());
                        return false;
                    }
                }
            } catch (Exception e) {
                DraraTixLog.e(new StringBuilder(
                        "Unable to put to DiskLruCache with exception: ").append(e.getMessage()).toString());
                try {
                    if (editor != null) {
                        editor.abort();
                    }
                } catch (IOException e2) {
                    // Empty because we tried.
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Copies in 15360-byte chunks until read returns -1. A null source throws an IOException,
     * which putToDiskCache catches and reports as false.
     */
    private static void copyStream(final InputStream inputStream, final OutputStream outputStream)
            throws IOException {
        Utils.assertRunningOnThreadName("draratix_vast_download_thread");
        if (inputStream == null) {
            throw new IOException("Unable to copy from or to a null stream.");
        }
        final byte[] buffer = new byte[1024 * 15];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
    }

    /**
     * Only checks the field, and it must be called on the main thread.
     */
    protected static boolean isCacheOpen() {
        Utils.assertRunningOnMainThread();
        return (diskCache != null) ? true : false;
    }

    private static File getCacheFile(final Context context) {
        final String rootPath = context.getFilesDir().getPath();
        return new File(rootPath + File.separator + "draratix_cache");
    }

    /**
     * Writes a whole byte array as a fresh value and never appends.
     */
    public static boolean putToDiskCache(final String key, final byte[] value) {
        Utils.assertRunningOnThreadName("draratix_vast_download_thread");
        return putToDiskCache(key, new ByteArrayInputStream(value), false);
    }

    /**
     * Reads value 0 into an array sized from the stored length. It returns null when the cache is
     * closed, the key is absent or the value has no input stream, and exceptions are logged at
     * debug level.
     */
    public static byte[] getFromDiskCache(final String key) {
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        if (diskCache == null) {
            DraraTixLog.e("DiskLruCache is null");
            return null;
        }
        DiskLruCache.Snapshot snapshot = null;
        byte[] bytes = null;
        try {
            snapshot = diskCache.get(key);
            if (snapshot == null) {
                return null;
            }

            InputStream inputStream = snapshot.getInputStream(0);
            if (inputStream != null) {
                bytes = new byte[(int) snapshot.getLength(0)];
                InputStream buff = new BufferedInputStream(inputStream);
                try {
                    readFully(buff, bytes);
                } finally {
                    buff.close();
                }
            }
        } catch (Exception e) {
            DraraTixLog.d(new StringBuilder(
                    "Failed to get key, ").append(key).append(
                    ", from DiskLruCache with exception: ").append(e).toString());
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return bytes;
    }

    /**
     * Loops because one read may return fewer bytes than asked. For example, a 10-byte dest is
     * filled by reads of 6 and then 4. If the stream ends early, the rest of dest stays zero, and
     * an empty dest reads nothing.
     */
    private static void readFully(final InputStream is, final byte[] dest) throws IOException {
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        int pos = 0;
        int l;
        int bytesRemaining = dest.length;
        while (bytesRemaining > 0 && (l = is.read(dest, pos, bytesRemaining)) != -1) {
            pos += l;
            bytesRemaining -= l;
            if (bytesRemaining <= 0) {
                return;
            }
        }
    }

    /**
     * Returns the size the cache reports, or 0 when no cache is open.
     */
    public static long getSize() {
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        if (diskCache != null) {
            return diskCache.size();
        }
        return 0;
    }

    /**
     * Deletes the cache and drops the reference, so openCache must run again before any other
     * method can use a cache.
     */
    public static synchronized void clearAllCache() {
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        if (diskCache != null) {
            try {
                diskCache.delete();
                diskCache = null;
            } catch (IOException e) {
                // The cache is dropped even when deleting it failed.
                diskCache = null;
            }
        }
    }
}
