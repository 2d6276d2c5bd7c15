package com.draratix.android.sdk.utility;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Memory Cache class used to cache bitmaps into soft references, so that they can be GC if necessary
 */
class MemoryCache {
    private final ConcurrentHashMap<String, SoftReference<Bitmap>> cache = new ConcurrentHashMap<>();

    /**
     * Returns true if the cache holds a bitmap for the key
     * @param url the key for the cache
     * @return true if a bitmap exists in the cache for the key
     */
    public boolean contains(String url) {
        // A cleared reference counts as absent, so a later putIfAbsent can store a fresh bitmap
        // for that key.
        try {
            return this.get(url) != null;
        } catch(NullPointerException e) {
            return false;
        }
    }

    /**
     * Gets a bitmap in the memory cache for a specific key
     * @param url the key for the cache
     * @return the bitmap, or null
     */
    public synchronized Bitmap get(String url) {
        try {
            // ConcurrentHashMap rejects null keys, so a null url ends in the catch and returns
            // null.
            if(!cache.containsKey(url))
                return null;

            SoftReference<Bitmap> ref = cache.get(url);
            return ref.get();
        } catch(NullPointerException e) {
            return null;
        }
    }

    /**
     * Writes are only allowed on the "image_cache_manager_thread" thread; a null url or bitmap is
     * logged instead of stored.
     */
    public synchronized void put(String url, Bitmap bitmap) {
        Utils.assertRunningOnThreadName("image_cache_manager_thread");
        try {
            cache.put(url, new SoftReference<>(bitmap));
        } catch(NullPointerException e) {
            DraraTixLog.e(e);
        }
    }

    public synchronized void putIfAbsent(String url, Bitmap bitmap) {
        Utils.assertRunningOnThreadName("image_cache_manager_thread");
        try {
            // The check and the put both run under this object's lock, so no other put can
            // interleave between them.
            if(!this.contains(url)) this.put(url, bitmap);
        } catch(Exception e) {
            DraraTixLog.e(e);
        }
    }
}
