/*
 * A two-level image cache keyed by URL: bitmaps are held in memory through soft references, copies
 * are saved as PNG files in the app's cache directory, and the network is used when neither level
 * has the image. fetchAndNotify runs on the main thread. When either level already has the URL, it
 * calls the listener at once on that thread. Otherwise it wraps the listener in an ImageRequest
 * and queues a FetchTask on the worker executor. That task reads memory or disk, or downloads,
 * then stores the bitmap in memory and notifies listeners on the worker thread.
 */
package com.draratix.android.sdk.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import okhttp3.Response;

public class ImageCacheManager {

    /**
     * Shared by the main thread, which reads it through isCached, and the worker thread, which
     * writes it; this is why it uses synchronized methods over a concurrent map.
     */
    private final MemoryCache memoryCache = new MemoryCache();
    /**
     * Built with the thread name "image_cache_manager_thread" and a size of one. The thread-name
     * assertions throughout rely on that name, and fetch tasks are queued to it one after another.
     */
    private final ExecutorService executor;
    private final Context context;
    /**
     * Set lazily in getInstance without locking; the constructor asserts the main thread, so
     * creation happens there.
     */
    private static ImageCacheManager instance;

    // The one instance the helper-era callers share, made from the helper's context on first use.
    public static ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager(com.draratix.android.sdk.DraraTixHelper.getContext());
        }
        return instance;
    }

    // Has to be instantiated and used on the UI thread.
    public ImageCacheManager(Context context) {
        Utils.assertRunningOnMainThread();
        executor = BaseThreadPoolExecutor.newFixedThreadPool("image_cache_manager_thread", 1);
        this.context = context;

    }

    /**
     * Soft references let the garbage collector drop bitmaps under memory pressure. A collected
     * entry reads as null, so the URL counts as not cached and the disk or network is used again.
     */
    private final class MemoryCache {
        final ConcurrentHashMap<String, SoftReference<Bitmap>> bitmaps =
                new ConcurrentHashMap<>();

        /**
         * An entry whose bitmap was collected returns false here, because contains goes through
         * get.
         */
        final boolean contains(String url) {
            try {
                return get(url) != null;
            } catch (NullPointerException e) {
                return false;
            }
        }

        @Nullable
        synchronized Bitmap get(String url) {
            try {
                // Nothing removes entries, so after containsKey the lookup finds one, but its soft
                // reference may already be cleared and yield null.
                if (!bitmaps.containsKey(url)) {
                    return null;
                }
                return bitmaps.get(url).get();
            } catch (NullPointerException e) {
                return null;
            }
        }

        synchronized void put(String url, Bitmap bitmap) {

            // Only the worker thread writes; the main thread only reads.
            Utils.assertRunningOnThreadName("image_cache_manager_thread");
            try {
                // A null bitmap is stored as a reference to null, which get later reports as a
                // miss.
                bitmaps.put(url, new SoftReference<>(bitmap));
            } catch (NullPointerException e) {
                DraraTixLog.e(e);
            }
        }

        synchronized void putIfAbsent(String url, Bitmap bitmap) {
            Utils.assertRunningOnThreadName("image_cache_manager_thread");
            try {
                // contains and put take the same reentrant monitor already held here, so the check
                // and the store act as one step. Example: once fetchBitmap2 has stored a bitmap,
                // the putIfAbsent call in FetchTask.run changes nothing.
                if(!contains(url)) {
                    put(url, bitmap);
                }
            } catch (Exception e) {
                DraraTixLog.e(e);
            }
        }
    }

    /**
     * Decides whether fetchAndNotify can answer at once. It is true when memory holds a live
     * bitmap or the cache file exists, and the file is not decoded to check it.
     */
    private boolean isCached(@NonNull String url) {
        Utils.assertRunningOnMainThread();
        File cacheFile = null;
        try {
            // getCacheFile throws FileNotFoundException only when there is no cache directory;
            // cacheFile then stays null and only memory counts.
            cacheFile = getCacheFile(url);
        } catch (FileNotFoundException e) {
            // this is okay
        }

        return memoryCache.contains(url) || (cacheFile != null && cacheFile.exists());
    }

    @NonNull
    private File getCacheFile(@NonNull String url)
            throws FileNotFoundException {
        // The file name comes from Utils.sanitizeFileName. fetchBitmap2 makes the same call when
        // writing, so reads and writes meet at one file.
        return getCacheFileByName(Utils.sanitizeFileName(url));

    }


    @NonNull
     private File getCacheFileByName(@Nullable String cacheFileName)
             throws FileNotFoundException {
        // getCacheDir can return null; that case is reported as FileNotFoundException so callers
        // treat it like a missing file.
        final File cacheDir = context.getCacheDir();

        if (cacheDir != null) {
            return new File(cacheDir, cacheFileName);
        } else {
            throw new FileNotFoundException();
        }
    }

    @Nullable
    public Bitmap getBitmapFromCache(@NonNull String url) throws FileNotFoundException {
        // Memory is tried first and the disk only on a miss; a bitmap read from disk is not put
        // into memory here, which FetchTask.run does instead.
        Bitmap bitmap = memoryCache.get(url);
        if (null == bitmap)
        {
            final String path = getCacheFile(url).getAbsolutePath();
            // FileInputStream throws FileNotFoundException when the file is absent, and that
            // exception is what sends FetchTask.run to the network. A file that exists but does
            // not decode gives null instead, and no download follows.
            bitmap = decodeStream(new FileInputStream(path));

        }

        return bitmap;
    }

    @Nullable
    private static Bitmap decodeStream(InputStream inputStream) {
        Bitmap decodedBitmap = null;
        try {
            decodedBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (OutOfMemoryError e) {
            DraraTixLog.w("Out of memory while decoding bitmap stream", e);
            System.gc();
        } catch (IOException e) {
            DraraTixLog.w("IOException while decoding bitmap stream", e);
        }
        return decodedBitmap;
    }

    /** Interface for receiving callbacks from fetchAndNotify().
     */
    public interface OnImageLoadedListener {
        /**
         * Called on the main thread for a hit found by fetchAndNotify, and on the worker thread
         * after a fetch. opaqueData is the tag given to fetchAndNotify.
         */
        void onImageLoaded(String url, @Nullable Object opaqueData);
        /**
         * Called on the worker thread when FetchTask ends with no bitmap.
         */
        void onLoadFailure(String url, @Nullable Object opaqueData);
    }

    /** Wrapper class to keep track of a callback listener together with its opaque data.
     */
    private static final class ListenerCallback {
        private final OnImageLoadedListener listener;
        final Object opaqueData;

        public ListenerCallback(OnImageLoadedListener listener, Object opaqueData) {
            // The callback is built on the main thread, and getListener asserts the worker thread,
            // so the listener is read only during notification.
            Utils.assertRunningOnMainThread();
            this.listener = listener;
            this.opaqueData = opaqueData;
        }

        public final OnImageLoadedListener getListener() {
            Utils.assertRunningOnThreadName("image_cache_manager_thread");
            return listener;
        }

    }

    /**
     * Represents a request for an Image.  Keeps track of the listeners who are interested in this URL.
     */
    private final class ImageRequest {
        public final String url;
        public final boolean active = true;
        /**
         * Guarded by its own monitor in hasListeners and notifyListeners. It starts with the
         * single callback from fetchAndNotify and is emptied after notification.
         */
        final List<ListenerCallback> listeners = new ArrayList<>();

        public ImageRequest(String url, ListenerCallback listenerCallback) {
            Utils.assertRunningOnMainThread();
            this.url = url;
            listeners.add(listenerCallback);
        }

        public final boolean hasListeners() {
            Utils.assertRunningOnThreadName("image_cache_manager_thread");
            synchronized (listeners) {
                return !listeners.isEmpty();
            }
        }

    }

    /**
     * Fetches an Image and notifies all listeners of the Image.  Uses internal cache to retrieve
     * the image.  If Image not found, then goes to url and downloads it and writes the image and the
     * cache and notifies listeners.
     */
    public void fetchAndNotify(@NonNull String url, OnImageLoadedListener listener, Object opaqueTag) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("fetching [" + url + "]");
        // On a hit the listener runs before this method returns. On a miss a new request is queued
        // even if one for the same URL is pending; since tasks run in order, a later one can find
        // what an earlier one stored.
        if (!isCached(url))
        {
            ListenerCallback listenerCallback = new ListenerCallback(listener, opaqueTag);
            ImageRequest imageRequest = new ImageRequest(url, listenerCallback);

            FetchTask downloadTask = new FetchTask(imageRequest);
            executor.execute(downloadTask);
        } else {
            // A null listener is allowed; on a miss it is skipped in notifyListeners.
            if (null != listener) {
                listener.onImageLoaded(url, opaqueTag);
            }
        }


    }

    /**
     * Fetches Image from url and notifies listeners of Image
     */
    private final class FetchTask implements Runnable {

        ImageRequest request;

        /**
         * Constructor which sets a ImageRequest.
         * @param request The request has url and list of listeners to notify
         */
        FetchTask(ImageRequest request) {
            this.request = request;
        }


        @Override
        public final void run() {
            Utils.assertRunningOnThreadName("image_cache_manager_thread");
            Bitmap bitmap = null;
            try {
                // FileNotFoundException means no cache file or no cache directory, and only then
                // is the network used.
                bitmap = getBitmapFromCache(request.url);
            } catch (FileNotFoundException e) {
                bitmap = fetchBitmap2(request);
            }

            if (bitmap != null) {
                // Keeps any entry fetchBitmap2 already stored and adds a bitmap read from disk, so
                // the next lookup skips decoding.
                memoryCache.putIfAbsent(request.url, bitmap);
            }

            // Notify downloadRequest listeners.
            if (request.hasListeners()) {
                // loaded is false when bitmap is null, so listeners get onLoadFailure.
                notifyListeners(request, bitmap != null);
            }
        }

    }

    /**
     * Iterate through list of listeners to notify they have this image, or that it failed to load.
     */
    private void notifyListeners(ImageRequest imageRequest, boolean loaded) {
        Utils.assertRunningOnThreadName("image_cache_manager_thread");
        synchronized (imageRequest.listeners) {
            for (ListenerCallback listenerCallback : imageRequest.listeners) {
                DraraTixLog.d("Listener [" + listenerCallback + "]");
                if (listenerCallback.getListener() != null) {
                    if (loaded) {
                        listenerCallback.getListener().onImageLoaded(imageRequest.url, listenerCallback.opaqueData);
                    } else {
                        listenerCallback.getListener().onLoadFailure(imageRequest.url, listenerCallback.opaqueData);
                    }
                }
            }
            // Clearing under the same lock means each callback fires at most once for this
            // request, and hasListeners then returns false.
            imageRequest.listeners.clear();
        }
    }


    @Nullable
    private Bitmap fetchBitmap2(ImageRequest imageRequest) {
        Utils.assertRunningOnThreadName("image_cache_manager_thread");
        DraraTixLog.d("---fetchBitmap(" + imageRequest.url + ")");
        // The loop stops once a bitmap is found or the count reaches zero. Example: after failures
        // the count goes 3 to 2, then 1, then 0, so at most three requests are made.
        int numOfAttempts = 3;
        InputStream is = null;
        Bitmap bitmap = null;
        do {
            try {
                final Response response = HttpRequest.createGet(imageRequest.url).execute();

                // A non-2xx reply goes to the outer catch and is logged, leaving bitmap null, so
                // the loop tries again.
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected response from ImageCacheManager fetch: " + response);
                }

                is = response.body().byteStream();
                try {
                    Bitmap bit = null;

                    try  {
                        bit = BitmapFactory.decodeStream(is);
                        // Stored before the file write, so the bitmap can still be returned if
                        // writing the file fails.
                        memoryCache.put(imageRequest.url, bit);
                    } catch (OutOfMemoryError e) {//Catch exception if cannot allocate memory for bitmap
                        DraraTixLog.d("writeToExternalStorage - Out of memory");
                        System.gc();
                    }

	    			/* Check the Bitmap if it is not null - meaning the image is valid
	    			 * otherwise we rather fail quiet */
                    if (bit != null) {
                        // This is the name getCacheFile also derives, so isCached and
                        // getBitmapFromCache find this file.
                        String filename = Utils.sanitizeFileName(imageRequest.url);

                        try {
                            // Only probes the cache directory; the output stream below creates the file.
                            getCacheFileByName(filename).exists();
                        } catch (FileNotFoundException e) {

                            // This runs only without a cache directory. The call then throws the
                            // same exception, which is logged, and the FileOutputStream step below
                            // falls into the inner catch, while the memory copy still serves the
                            // request.
                            try {
                                getCacheFileByName(filename).createNewFile();
                            } catch (IOException e1) {
                                DraraTixLog.e("File creation failed for filename: " + filename, e1);
                            }
                        }
                        final BufferedOutputStream bos =
                                new BufferedOutputStream(new FileOutputStream(getCacheFileByName(filename)),
                                        65535);
                        // PNG is lossless, so the quality argument 0 does not change the output.
                        boolean written = bit.compress(Bitmap.CompressFormat.PNG, 0, bos);
                        bos.flush();
                        bos.close();
                        // A failed compress throws so that the catch deletes the partial file; the
                        // bitmap stays in memory.
                        if (!written) {
                            throw new IOException("Bitmap compress failed for filename: " + filename);
                        }
                    }


                    is.close();

                } catch (Exception e) {
                    /* An error occurred at this point - the possibly incomplete cache file is removed. */
                    DraraTixLog.e("error in fetching bitmap", e);
                    try {
                        // Removes a file left by a failed write or compress, so isCached does not
                        // count it as cached.
                        getCacheFile(imageRequest.url).delete();
                    } catch (FileNotFoundException e2) {
                        // no cache dir, nothing to remove
                    }
                }
                DraraTixLog.d("fetchBitmap - getting bitmap from cache");
                // The result comes from memory, not from the file. Example: decode worked but the
                // write failed, so this is non-null and the loop ends; decode ran out of memory,
                // so this is null and another attempt follows.
                bitmap = memoryCache.get(imageRequest.url);
                getBitmapFromCache(imageRequest.url);
            } catch (final Exception e) {
                DraraTixLog.e("fetchDrawable - Exception: " + imageRequest.url, e);
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    DraraTixLog.e("error in fetching bitmap", e);
                }
            }

        } while (--numOfAttempts > 0 && bitmap == null);
        return bitmap;
    }

}
