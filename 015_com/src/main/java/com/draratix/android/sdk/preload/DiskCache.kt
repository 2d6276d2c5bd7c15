package com.draratix.android.sdk.preload

import android.content.Context
import com.draratix.android.sdk.utility.DiskLruCache
import com.draratix.android.sdk.utility.DraraTixLog
import com.draratix.android.sdk.utility.SdkUtils
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Writes to the disk cache
 */
class DiskCache(private val context: Context) : PreloadFileCache {

    private var diskLruCache: DiskLruCache? = null

    private val mutex = Mutex()

    /**
     * A synchronized [diskLruCache] size
     */
    override fun getCacheSize(): Long {
        val cache = diskLruCache ?: return 0
        // The size is read under the cache instance's own lock. It is 0 when there is no cache.
        synchronized(cache) {
            return cache.size()
        }
    }

    /**
     * Checks to see if the disk cache has been opened properly
     *
     * @return true if the disk cache is opened
     */
    @Synchronized
    suspend fun isOpen() = withContext(Dispatchers.IO) {
        val cache = diskLruCache ?: return@withContext false
        synchronized(cache) {
            return@withContext cache.isOpen()
        }
    }

    /**
     * Checks whether the disk cache already holds an entry for the given key
     *
     * @param url is the requested web url
     * @return true if the disk cache already contains that url
     */
    @Synchronized
    override suspend fun isCached(url: String) = mutex.withLock { withContext(Dispatchers.IO) {
        // isOpen() does not take the mutex. That matters because Mutex is not reentrant and this
        // call is made while the lock is held.
        if (!isOpen()) return@withContext false

        val snapshot: DiskLruCache.Snapshot? = try {
            diskLruCache?.get(url)
        } catch (exception: Exception) {
            DraraTixLog.e("Failed to get from DiskLruCache: ${exception.message}")
            return@withContext false
        }
        // Only the presence of the entry matters, so the snapshot is closed right away.
        snapshot?.close()
        return@withContext snapshot != null
    } }

    /**
     * Removes an entry from the disk cache
     *
     * @param cacheKey is the file url
     * @return true if the entry was removed, false otherwise
     */
    @Synchronized
    override suspend fun isDownloading(cacheKey: String) = mutex.withLock { withContext(Dispatchers.IO) {
        if (!isOpen()) return@withContext false

        try {
            // This returns the result of remove(). It gives false when no cache exists.
            return@withContext diskLruCache?.remove(cacheKey) ?: false
        } catch (exception: IOException) {
            DraraTixLog.e("Exception removing $cacheKey from disk cache", exception)
        }
        return@withContext false
    } }

    /**
     * Builds the cache path of a key.
     * It has the form: 'your/files/path/draratix_cache/key.0'
     *
     * @param cacheKey the string we want the path for
     * @return the formatted cache path
     */
    override suspend fun getCachedPath(cacheKey: String, context: Context) = mutex.withLock { withContext(Dispatchers.IO) {
        val baseDir = File(context.filesDir.path + File.separator + "draratix_cache")
        // The path is built from the key alone, so it matches the file of value 0 without checking
        // that it exists. For example, key "abc" gives ".../draratix_cache/abc.0".
        return@withContext "$baseDir${File.separator}$cacheKey.0"
    } }

    /**
     * So we can report the size of the file
     *
     * @param cacheKey the string we want to check in the cache
     * @return the the size of the snapshot
     */
    @Synchronized
    override suspend fun getFileSize(cacheKey: String) = mutex.withLock { withContext(Dispatchers.IO) {
        if (!isOpen()) return@withContext 0L

        val snapshot: DiskLruCache.Snapshot? = try {
            diskLruCache?.get(cacheKey)
        } catch (exception: Exception) {
            DraraTixLog.e("Failed to get key, $cacheKey, from DiskLruCache", exception)
            null
        }
        // use() closes the snapshot. The result is 0 when the entry is absent, the lookup failed
        // or the cache is not open.
        return@withContext snapshot?.use { it.getLength(0) } ?: 0L
    } }

    /**
     * Write to the disk cache
     *
     * @param cacheKey is the original url
     * @param inputStream we use to write to the cache
     * @return true if inputStream was copied to dlc successfully
     */
    @Synchronized
    override suspend fun writeFile(cacheKey: String, inputStream: InputStream) = mutex.withLock { withContext(Dispatchers.IO) {
        if (!isOpen()) {
            // The stream is closed here because the use block below is never reached on this path.
            // The stream is therefore always closed, whatever the outcome.
            inputStream.close()
            return@withContext false
        }
        return@withContext inputStream.use {
            var editor: DiskLruCache.Editor? = null
            var copied = false
            try {
                try {
                    editor = diskLruCache?.edit(cacheKey) ?: return@use false
                    return@use BufferedOutputStream(editor.newOutputStream(0)).use { outputStream ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        // Cancellation is checked once per buffer, so a cancelled write stops
                        // within one chunk of DEFAULT_BUFFER_SIZE bytes.
                        val shouldCancel = { !isActive }
                        var bytesRead = inputStream.read(buffer)
                        while (bytesRead >= 0 && !shouldCancel()) {
                            outputStream.write(buffer, 0, bytesRead)
                            bytesRead = inputStream.read(buffer)
                        }
                        // Returns false if the coroutine was cancelled during the copy, and the
                        // bytes written so far are then discarded.
                        isActive
                    }.also { copied = it }
                } catch (exception: Exception) {
                    DraraTixLog.e("Unable to finish writing to DiskLruCache with exception: ${exception.message}")
                    return@use false
                } finally {
                    // The entry is committed only after a complete copy. After a cancelled copy or
                    // an exception it is aborted, and hasErrors() can still turn the result into false.
                    if (copied) editor?.commit() else editor?.abort()
                    if (editor?.hasErrors() == true) {
                        DraraTixLog.e("There was an error during writing to the disk. key: $cacheKey")
                        return@use false
                    }
                }
            } catch (exception: Exception) {
                DraraTixLog.e("Unable to put to DiskLruCache with exception: ${exception.message}")
                try {
                    // This is reached only if something in the inner try or finally threw. abort()
                    // may fail too, and the method still returns false.
                    editor?.abort() // discard the partially written entry
                } catch (abortException: IOException) {
                    // a failing abort is ignored
                }

                return@use false
            }
        }
    } }

    /**
     * Opens the DiskLruCache
     */
    @Synchronized
    override suspend fun trimCache(): Unit? = withContext(Dispatchers.IO) {
        val baseDir = File(context.filesDir.path + File.separator + "draratix_cache")
        diskLruCache = try {
            // The 1, 1 arguments give one value per entry, which is why reads, writes and paths
            // all use value index 0. Returns null if the cache could not be created, and every
            // other method then reports false or 0 through isOpen().
            DiskLruCache.create(baseDir, 1, 1, 0L)
        } catch (e: IOException) {
            DraraTixLog.e("Unable to create DiskLruCache", e)
            null
        }
        if (diskLruCache == null) return@withContext null

        DraraTixLog.d("DiskLRUCache created successfully")
        Unit
    }

    /**
     * @return true if we just cleared the [DiskCache]
     */
    @Synchronized
    override suspend fun hasSpace() = mutex.withLock { withContext(Dispatchers.IO) {
        if (isOpen()) {
            try {
                diskLruCache?.let { cache ->
                    synchronized(cache) {
                        cache.trimToSize()
                        cache.rebuildJournal()
                        cache.getJournalWriter()?.flush()
                    }
                }

                // Closing the cache and deleting its directory discards every entry. trimCache()
                // then opens a fresh, empty cache in the same place.
                diskLruCache?.let { cache ->
                    cache.close()
                    SdkUtils.deleteFile(cache.directory)
                }
                diskLruCache?.close()
                DraraTixLog.d("DiskLRUCache cleared")
                trimCache()

                return@withContext true
            } catch (ioException: IOException) {
                DraraTixLog.e("Exception clearing DiskLruCache", ioException)
                trimCache()
            }
        } else {
            // When the cache is not open, an open is attempted and the result is false.
            trimCache()
        }
        return@withContext false
    } }

    override fun close() {
        diskLruCache?.close()
    }
}
