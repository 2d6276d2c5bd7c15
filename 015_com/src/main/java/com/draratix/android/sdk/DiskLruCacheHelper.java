/*
 * Static wrapper around one DiskLruCache stored under filesDir/draratix_cache, where each entry
 * holds a single value at index 0. initDiskCache must succeed on the disk IO thread before reads
 * or writes do anything. Each method asserts which thread it runs on: writes and getLength on the
 * download thread, reads, removal, clearing and size on the disk IO thread, and isInitialized on
 * the main thread. When the cache is not open, each operation logs and returns false, null or 0
 * instead of throwing, except getFilePathDiskCache, which never looks at the cache.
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

public class DiskLruCacheHelper {
    /**
     * Null before initDiskCache succeeds and again after clearAllCache, which is why every
     * accessor checks it first.
     */
    private static DiskLruCache diskCache;

    public static boolean initDiskCache(Context context) {
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        if (context == null) {
            DraraTixLog.e("Unable to create DiskLruCache because context is null");
            return false;
        }
        // Calling this again reuses the open cache and returns true without reopening the
        // directory.
        if (diskCache == null) {
            File cacheDir = getCacheDir(context);
            try {
                diskCache = DiskLruCache.open(cacheDir, 1, 1, 0);
            } catch (IOException e) {
                DraraTixLog.e("Unable to create DiskLruCache", e);
                return false;
            }
        }
        return true;
    }

    public static boolean containsKeyDiskCache(String key) {
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        if (diskCache == null) {
            DraraTixLog.e("DiskLruCache is null");
            return false;
        }
        try {
            // Getting a snapshot is the presence test; a read error counts as absent and returns
            // false.
            return diskCache.get(key) != null;
        } catch (Exception e) {
            StringBuilder append = new StringBuilder().append("Failed to get from DiskLruCache: ");
            DraraTixLog.e(append.append(e.getMessage()).toString());
            return false;
        }
    }

    /**
     * Errors from remove reach the caller as IOException; a cache that is not open is only logged.
     */
    public static void removeFromDiskCache(String key) throws IOException {
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        if (diskCache != null) {
            diskCache.remove(key);
        } else {
            DraraTixLog.e("DiskLruCache is null");
        }
    }

    /**
     * Builds the path from the context alone, so it works before initDiskCache, but the file
     * exists only after a write for that key has been committed.
     */
    public static String getFilePathDiskCache(String key, Context context) {
        // The file name is the key plus ".0" because the entry's only value has index 0, for
        // example "abc" becomes draratix_cache/abc.0.
        return getCacheDir(context) + File.separator + key + ".0";
    }

    /**
     * The field is set to null even when delete throws, so initDiskCache must run again before the
     * cache can be used.
     */
    public static synchronized void clearAllCache() {
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        if (diskCache != null) {
            try {
                diskCache.delete();
                diskCache = null;
            } catch (IOException e) {
                diskCache = null;
            }
        }
    }

    /**
     * Reads the shared field from the main thread without taking the class lock that the write
     * methods hold.
     */
    protected static boolean isInitialized() {
        Utils.assertRunningOnMainThread();
        return diskCache != null;
    }

    private static File getCacheDir(Context context) {
        return new File(new StringBuilder().append(context.getFilesDir().getPath()).append(File.separator).append("draratix_cache").toString());

    }

    /**
     * Wraps the array with append set to false, so any value already stored under the key is
     * replaced, not extended.
     */
    public static boolean putToDiskCache(String key, byte[] data) {
        Utils.assertRunningOnThreadName("draratix_vast_download_thread");
        return putToDiskCache(key, new ByteArrayInputStream(data), false);
    }

    public static byte[] getFromDiskCache(String key) {
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        if (diskCache == null) {
            DraraTixLog.e("DiskLruCache is null");
            return null;
        }
        byte[] bytes = null;
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskCache.get(key);
            if (snapshot == null) {
                return null;
            }
            InputStream in = snapshot.getInputStream(0);
            if (in != null) {
                // The buffer is sized from the stored value's recorded length, cast to int, so a
                // 2048-byte entry gives a 2048-byte array.
                bytes = new byte[((int) snapshot.getLength(0))];
                BufferedInputStream buffin = new BufferedInputStream(in);
                try {
                    // If the stream ends early, readFully returns with the rest of the array still
                    // zero.
                    readFully(buffin, bytes);
                } finally {
                    buffin.close();
                }
            }
        } catch (Exception e) {
            DraraTixLog.d("Failed to get key, " + key + ", from DiskLruCache with exception: " + e);
            // After a failure this may return null or an array that was allocated but only partly
            // filled.
            return bytes;
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return bytes;
    }

    /**
     * Loops because read may return fewer bytes than asked for: for a 10-byte array, reads of 6
     * then 4 move index to 10 and remaining to 0, and the loop stops. A stream that ends after 6
     * bytes stops at -1 and leaves the last 4 bytes zero.
     */
    private static void readFully(InputStream in, byte[] bytes) throws IOException {
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        int index = 0;
        int remaining = bytes.length;
        while (true) {
            int count = in.read(bytes, index, remaining);
            if (count == -1) {
                return;
            }
            index += count;
            remaining -= count;
            if (remaining <= 0) {
                return;
            }
        }
    }

    /**
     * Returns 0 when the key is absent, when the cache is not open, or when the lookup fails, so 0
     * does not mean a stored empty value.
     */
    public static synchronized long getLength(String key) {
        long nBytes;
        synchronized (DiskLruCacheHelper.class) {
            Utils.assertRunningOnThreadName("draratix_vast_download_thread");
            DiskLruCache.Snapshot snapshot = null;
            nBytes = 0;
            if (diskCache == null) {
                DraraTixLog.e("DiskLruCache is null");
            } else {
                try {
                    snapshot = diskCache.get(key);
                    if (snapshot != null) {
                        nBytes = snapshot.getLength(0);
                    }
                } catch (Exception e) {
                    DraraTixLog.e("Failed to get key, " + key + ", from DiskLruCache", e);
                } finally {
                    if (snapshot != null) {
                        snapshot.close();
                    }
                }
            }
        }
        return nBytes;
    }

    /**
     * With append set, the old value is read first and the new data follows it, so stored "ab"
     * plus data "cd" is rewritten as "abcd". If edit returns no editor, out stays null and the
     * finally block returns false.
     */
    public static synchronized boolean putToDiskCache(String key, InputStream data, boolean append) {
        Utils.assertRunningOnThreadName("draratix_vast_download_thread");
        if (diskCache == null) {
            DraraTixLog.e("DiskLruCache is null");
            return false;
        }
        DiskLruCache.Editor editor = null;
        OutputStream out = null;
        boolean copied = false;
        try {
            editor = diskCache.edit(key);
            if (editor != null) {
                InputStream input = data;
                if (append) {
                    input = new SequenceInputStream(editor.newInputStream(0), data);
                }
                out = new BufferedOutputStream(editor.newOutputStream(0));
                copyStream(input, out);
                copied = true;
            }
        } catch (Exception e) {
            DraraTixLog.e("Unable to finish writing to DiskLruCache with exception: " + e.getMessage());
        } finally {
            // The entry is committed whether or not the copy finished; a failed copy still returns false.
            try {
                // A return inside finally replaces the value of the try block, so these paths
                // return false even after a full copy.
                if (out == null) {
                    DraraTixLog.e("OutputStream is null. key: " + key);
                    if (editor != null) {
                        editor.abort();
                    }
                    return false;
                }
                out.flush();
                out.close();
                editor.commit();
                // A commit that recorded write errors still ends the edit, but the method returns
                // false.
                if (editor.hasErrors()) {
                    DraraTixLog.e("There was an error during writing to the disk. key: " + key);
                    return false;
                }
            } catch (Exception e) {
                DraraTixLog.e("Unable to put to DiskLruCache with exception: " + e.getMessage());
                try {
                    if (editor != null) {
                        editor.abort();
                    }
                } catch (IOException ignored) {
                }
                return false;
            }
        }
        // Reached only when the finally block did not return: true if the whole stream was copied,
        // false if copying threw.
        return copied;
    }

    /**
     * Copies in 15360-byte chunks until read returns -1. A null input throws IOException, which
     * putToDiskCache catches and logs.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        Utils.assertRunningOnThreadName("draratix_vast_download_thread");
        if (input == null) {
            throw new IOException("Unable to copy from or to a null stream.");
        }
        byte[] buf = new byte[15360];
        while (true) {
            int length = input.read(buf);
            if (length != -1) {
                output.write(buf, 0, length);
            } else {
                return;
            }
        }
    }

    public static long getSize() {
        Utils.assertRunningOnThreadName("draratix_disk_io_thread");
        // Gives 0 when the cache is not open, the same as an open but empty cache.
        return diskCache != null ? diskCache.size() : 0;
    }
}
