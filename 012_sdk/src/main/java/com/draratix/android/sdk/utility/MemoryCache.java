/*
 * Keeps bitmaps by URL in a concurrent map of soft references, so the garbage collector may drop
 * them under memory pressure and lookups then miss.
 */
package com.draratix.android.sdk.utility;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryCache {
	private ConcurrentHashMap<String, SoftReference<Bitmap>> cache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();

	public boolean contains(String url) {
		try {
			return get(url) != null;
		} catch (NullPointerException e) {
			return false;
		}
	}

	/**
	 * Null when absent or already collected; the NullPointerException a null id causes in the map
	 * is treated as a miss.
	 */
	public Bitmap get(String id) {
		try {
			if (!cache.containsKey(id))
				return null;
			SoftReference<Bitmap> ref = cache.get(id);
			return ref.get();
		} catch (NullPointerException e) {
			return null;
		}
	}

	public void put(String id, Bitmap bitmap) {
		try {
			cache.put(id, new SoftReference<Bitmap>(bitmap));
		} catch (NullPointerException e) {
		}
	}

	public void clear() {
		cache.clear();
	}

	/**
	 * Also replaces an entry whose bitmap was collected, because contains then returns false.
	 */
	public void putIfAbsent(String id, Bitmap bitmap) {
		try {
			if (!contains(id)) {
				put(id, bitmap);
			}
		} catch (Exception e) {
		}
	}

}
