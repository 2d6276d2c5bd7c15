package com.draratix.android.sdk.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.draratix.android.sdk.DraraTixHelper;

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
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

import okhttp3.Response;

/**
 * Caches images fetched over HTTP in memory and on disk, and notifies listeners when they are loaded.
 */
public class ImageCacheManager {
    /**
     * Thread-name assertions throughout this class check against this name, so every background
     * operation must run on the executor created with it.
     */
    public static final String IMAGE_CACHE_MANAGER_THREAD_NAME = "image_cache_manager_thread";
    /**
     * Lazy singleton, created and read only on the main thread because getInstance asserts it, so
     * no locking is needed.
     */
    private static ImageCacheManager instance;
    private final MemoryCache memoryCache = new MemoryCache();
    private final Context context;
    private final ExecutorService executor;
    private final RequestQueue requestQueue = new RequestQueue();

    /**
     * Creates an Image Manager making it easy to manage the fetching images.
     * 
     * @param context the context to construct the manager with.
     */
    private ImageCacheManager(final Context context) {
        Utils.assertRunningOnMainThread();
        // A single worker thread means downloads and cache writes are serialised.
        executor = BaseThreadPoolExecutor.newFixedThreadPool(IMAGE_CACHE_MANAGER_THREAD_NAME, 1);
        this.context = context;
    }

    public static ImageCacheManager getInstance() {
        Utils.assertRunningOnMainThread();
        if (instance == null) {
            instance = new ImageCacheManager(DraraTixHelper.getContext());
        }
        return instance;
    }

    /**
     * Checks if the image is cached in file or memory.
     * 
     * @param urlPath is the url of the resource being loaded.
     * @return true if the image is cached.
     */
    private boolean isCached(final String urlPath) {
        Utils.assertRunningOnMainThread();
        boolean imageExists = true;
        File file = null;
        try {
            // The file is checked for existence only. A file that exists but is corrupt still
            // counts as cached, and the listener is then called immediately.
            file = cacheFileForUrl(urlPath);
        } catch (final FileNotFoundException e) {
            /* No cache directory; only the memory cache is checked. */
        }
        if (!memoryCache.containsKey(urlPath) && (file == null || !file.exists())) {
            imageExists = false;
        }
        return imageExists;
    }

    /**
     * Returns a file for a given url.
     * 
     * @param urlPath is the url of the resource being loaded.
     * @return the file for a given url.
     * @throws FileNotFoundException if there is no cache directory.
     */
    private File cacheFileForUrl(final String urlPath) throws FileNotFoundException {
        final String fileName = UrlCacheKeys.toCacheFileName(urlPath);

        return cacheFileNamed(fileName);
    }
    
    private File cacheFileNamed(final String fileName) throws FileNotFoundException {
        final File cacheDir = context.getCacheDir();

        if (cacheDir != null) {
            return new File(cacheDir, fileName);
        }
        throw new FileNotFoundException();
    }

    /**
     * Return a bitmap from memory or from the disk cache using the url path.
     * 
     * @param urlPath that we are fetching the bitmap for.
     * @return the bitmap for the given url, or null if the URL is not in the cache.
     */
    public Bitmap getBitmapFromCache(final String urlPath) {
        /* - Bitmap has not been loaded into memory yet. */
        Bitmap result = memoryCache.get(urlPath);
        // A disk hit is decoded each time and is not put back into the memory cache here.
        if (result == null) {
            /* - Check to see if the object has been dumped to disk to reduce memory overhead. */
            result = loadFromDisk(urlPath);
        }
        
        return result;
    }
    
    private Bitmap loadFromDisk(final String urlPath) {
        try {
            final String urlFileName = cacheFileForUrl(urlPath).getAbsolutePath();
            // The stream is closed by decodeStream, but only when decoding does not throw.
            return decodeStream(new FileInputStream(urlFileName));
        } catch (final FileNotFoundException e) {
            return null;
        }
    }
    
    private static Bitmap decodeStream(final InputStream is) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (final OutOfMemoryError ex) {
            DraraTixLog.w("Out of memory while decoding bitmap stream", ex);
            // On out-of-memory, garbage collection is requested and null is returned, so the
            // caller sees a cache miss.
            System.gc();
        } catch (final IOException ex) {
            DraraTixLog.w("IOException while decoding bitmap stream", ex);
        }
        return bitmap;
    }

    /**
     * Spawn a background fetch of the given URL to the cache, and notify the listener when the request completes.
     * 
     * @param urlPath         the resource to fetch, as a URL string.
     * @param backgroundDrawableListener         a callback to notify, may be null.
     * @param token any arbitrary value token for the caller to use for its own tracking
     *      purposes.  It's passed back through the callback function.
     */
    public void fetchAndNotify(final String urlPath, final OnImageLoadedListener backgroundDrawableListener, final Object token) {
        Utils.assertRunningOnMainThread();
        
        DraraTixLog.d("fetching [" + urlPath + "]");

        /* If the bitmap task has already been queued, don't queue it again, just append the listener
         */
        boolean foundExistingRequest = false;

        // A cached URL notifies the listener synchronously on the main thread, whereas queued
        // requests notify on the worker thread.
        if (!isCached(urlPath)) {
            /* If the request is already queued, add the listener and return without queueing it
             * again.
             */
            synchronized (requestQueue.pending) {
                // The loop does not break, so if a URL appears more than once, every matching
                // request gets the listener.
                for (final FetchRequest request : requestQueue.pending) {
                    if (request.url.equals(urlPath)) {
                        DraraTixLog.d(" - already queued, adding listener");
                        request.addListener(backgroundDrawableListener, token);
                        foundExistingRequest = true;
                    }
                }
            }

            /* Start the task */
            if (!foundExistingRequest) {
                DraraTixLog.d(" - new request");
                final FetchRequest fetchRequest = new FetchRequest(urlPath, new ListenerEntry(backgroundDrawableListener, token));

                synchronized (requestQueue.pending) {
                    requestQueue.pending.add(fetchRequest);
                    // This wakes a worker blocked in wait() on the same monitor.
                    requestQueue.pending.notifyAll();
                }
                
                // Each new request submits a worker, but with one pool thread and workers that
                // loop forever, only the first ever runs; later ones wait in the executor queue.
                executor.execute(new ImageLoadWorker());
            }
        } else if (backgroundDrawableListener != null) {
            backgroundDrawableListener.onImageLoaded(urlPath, token);
        }
    }

    /**
     * Perform a blocking HTTP fetch of the image and return a Bitmap instance, trying up to three times.
     * 
     * @param request the request to fetch the resource from over http.
     * @return the image
     */
    private Bitmap fetchBitmap(final FetchRequest request) {
        Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
        
        InputStream inputStream = null;
        DraraTixLog.d("---fetchBitmap(" + request.url + ")");

        int count = 3;
        Bitmap result = null;

        // Up to three attempts. count is decremented before the test, so the loop runs with count
        // 3, 2 and 1.
        do {
            try {
                Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
                final Response downloadResponse = HttpRequest.createGet(request.url).execute();

                if (downloadResponse.isSuccessful()) {
                    inputStream = downloadResponse.body().byteStream();
                    request.saveInputStreamToCacheAndMemory(inputStream);
                    
                    DraraTixLog.d("fetchBitmap - getting bitmap from cache");
                    // The result is taken from the SoftReference cache and may already be null if
                    // it was collected, which causes a retry.
                    result =  memoryCache.get(request.url);
                    getBitmapFromCache(request.url);
                } else {
                    throw new IOException("Unexpected response from ImageCacheManager fetch: " + downloadResponse);
                }
            } catch (final Exception ex) {
                DraraTixLog.e("fetchDrawable - Exception: " + request.url, ex);
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException ex) {
                    DraraTixLog.e("error in fetching bitmap", ex);
                }
            }
        } while (--count > 0 && result == null);

        return result;
    }

    final class RequestQueue {
        /**
         * Used both as a thread-safe queue and as the wait/notify monitor between fetchAndNotify
         * and the worker.
         */
        final ConcurrentLinkedQueue<FetchRequest> pending = new ConcurrentLinkedQueue<FetchRequest>();
    }

    /**
     * The bitmap cache holds bitmaps that are heavy so that they can be used across views.
     */
    private final class MemoryCache {
    
        /**
         * Soft references let the system reclaim bitmaps under memory pressure, so an entry that
         * is present can still return null from get.
         */
        final ConcurrentHashMap<String, SoftReference<Bitmap>> entries = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    
        private MemoryCache() {
        }
    
        /**
         * Returns true if the given url has a bitmap in the memory cache.
         * 
         * @param url The URL to use as the key for the bitmap.
         * @return true if the URL is in the cache.
         */
        final boolean containsKey(final String url) {
            boolean result = true;
            try {
                final Bitmap bitmap = get(url);
                if (bitmap == null) {
                    result = false;
                }
            } catch (final NullPointerException e) {
                result = false;
            }
    
            return result;
        }
    
        /**
         * Retrieve the image associated with the given URL from the memory cache.
         * 
         * @param url The URL to use as the key for the bitmap.
         * @return the bitmap, or null if it is not present in the cache.
         */
        final synchronized Bitmap get(final String url) {
            Bitmap result = null;
            try {
                if (entries.containsKey(url)) {
                    // The entry can hold a null bitmap when decoding failed, because put stores
                    // whatever it is given.
                    result = entries.get(url).get();
                }
            } catch (final NullPointerException e) {
                result = null;
            }
    
            return result;
        }
    
        /**
         * Put a bitmap into the cache for the given URL.
         * 
         * @param url the URL to use as the key for the bitmap.
         * @param bitmap The bitmap to put into memory.
         */
        final synchronized void put(final String url, final Bitmap bitmap) {
            Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
            try {
                // A null bitmap from a failed decode is stored wrapped in a SoftReference, and
                // containsKey then reports false.
                entries.put(url, new SoftReference<Bitmap>(bitmap));
            } catch (final NullPointerException e) {
                DraraTixLog.e(e);
            }
        }
    
        /**
         * Put a bitmap into the cache for the given URL, if no bitmap is already there.
         * 
         * @param url the URL to use as the key for the bitmap.
         * @param bitmap The bitmap to put into memory.
         */
        final synchronized void putIfAbsent(final String url, final Bitmap bitmap) {
            Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
            try {
                // This is synchronized on the same MemoryCache as put, so the check and the insert
                // happen atomically.
                if (!containsKey(url)) {
                    this.put(url, bitmap);
                }
            } catch (final Exception e) {
                DraraTixLog.e(e);
            }
        }
    }

    /**
     * Pending requests for images.
     */
    private final class FetchRequest {
        public final String url;
        public final boolean active = true;

        final List<ListenerEntry> listeners = new ArrayList<ListenerEntry>();

        public FetchRequest(final String url, final ListenerEntry callback) {
            Utils.assertRunningOnMainThread();
            this.url = url;

            // The callback may hold a null listener; the worker skips such entries when notifying.
            this.listeners.add(callback);
        }
        
        /**
         * Save the input stream to cache and memory.
         * 
         * @param inputStream to save.
         */
        public final void saveInputStreamToCacheAndMemory(final InputStream inputStream) {
            Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
            
            try {
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    // The bitmap is cached in memory before the disk write, so the memory hit
                    // survives a failed write.
                    memoryCache.put(url, bitmap);
                } catch (final OutOfMemoryError ex) {
                    DraraTixLog.d("writeToExternalStorage - Out of memory");
                    System.gc();
                }
    
                if (bitmap != null) {
                    final String imageFileName = UrlCacheKeys.toCacheFileName(url);
                    final String imageFile = imageFileName;
    
                    Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
                    try {
                        // cacheFileNamed throws only when there is no cache directory, so the
                        // catch branch calling it again would throw again and be caught by the
                        // outer handler.
                        cacheFileNamed(imageFile).exists();
                    } catch (final FileNotFoundException e) {
                        Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
                        try {
                            cacheFileNamed(imageFile).createNewFile();
                        } catch (final IOException ex) {
                            DraraTixLog.e("File creation failed for filename: " + imageFile, ex);
                        }
                    }
    
                    final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cacheFileNamed(imageFileName)), 65535);
                    // PNG is lossless, so the quality argument 0 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    bos.flush();
                    bos.close();
                }
    
                // fetchBitmap closes this same stream again afterwards.
                inputStream.close();
            } catch (final Exception e) {
                DraraTixLog.e("error in fetching bitmap", e);
            }
        }

        /**
         * Adds a listener to the fetch request. On Fetched execution, all of the listeners will be notified.
         * 
         * @param backgroundDrawableListener The listener
         * @param token An arbitrary object that will be passed back to the listener
         */
        public final void addListener(final OnImageLoadedListener backgroundDrawableListener, final Object token) {
            Utils.assertRunningOnMainThread();
            
            // Listeners are added on the main thread and iterated on the worker thread, so both
            // sides lock this list.
            synchronized (listeners) {
                listeners.add(new ListenerEntry(backgroundDrawableListener, token));
            }
        }
        
        public final boolean hasListeners() {
            Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
            boolean retval = false;
            synchronized (listeners) {
                retval = !listeners.isEmpty();
            }
    
            return retval;
        }

    }
    
    /**
     * The interface which must be implemented by any user of {@link ImageCacheManager}
     */
    public interface OnImageLoadedListener {
        /**
         * This method is executed when a request for the image has completed.
         * 
         * @param imagePath is the image url to provide
         * @param token any arbitrary object that the caller can pass
         */
        void onImageLoaded(String imagePath, Object token);
        
        /**
         * This method is executed on failure to load the image.
         * 
         * @param imagePath is the image url to provide
         * @param token any arbitrary object that the caller can pass
         */
        void onLoadFailure(String imagePath, Object token);
    }
    
    private final class ImageLoadWorker implements Runnable {
        @Override
        public final void run() {
            Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
            
            try {
                while (true) {
                    // The emptiness check and the wait happen under the same monitor, so a
                    // notifyAll cannot arrive between them.
                    synchronized (requestQueue.pending) {
                        if (requestQueue.pending.isEmpty()) {
                            requestQueue.pending.wait();
                        }
                    }
                    if (!requestQueue.pending.isEmpty()) {
                        final FetchRequest request;
                        synchronized (requestQueue.pending) {
                            try {
                                // The request is peeked, not polled. It stays visible to
                                // fetchAndNotify while downloading so duplicate URLs attach
                                // listeners to it, and it is removed only after notification.
                                request = requestQueue.pending.peek();
                            }
                            // Queue is being mutated.
                            catch (final Exception exc) {
                                continue;
                            }
                        }
                        Bitmap bitmap = getBitmapFromCache(request.url);
                        if (bitmap == null) {
                            // Download image.
                            bitmap = fetchBitmap(request);
                        }
                        if (bitmap != null) {
                            memoryCache.putIfAbsent(request.url, bitmap);
                        }
                        // A failed download calls onLoadFailure instead of onImageLoaded.
                        if (request.hasListeners()) {
                            Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
    
                            synchronized (request.listeners) {
                                for (final ListenerEntry listenerEntry : request.listeners) {
                                    DraraTixLog.d("Listener [" + listenerEntry + "]");
                                    if (listenerEntry.getListener() != null) {
                                        final OnImageLoadedListener listener = listenerEntry.getListener();
                                        Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
                                        if (bitmap != null) {
                                            listener.onImageLoaded(request.url, listenerEntry.token);
                                        } else {
                                            listener.onLoadFailure(request.url, listenerEntry.token);
                                        }
                                    }
                                }
                                // Clearing under the lock means a listener added after this point
                                // is lost, because the request is removed next.
                                request.listeners.clear();
                            }
                        }
                        // Remove processed request.
                        synchronized (requestQueue.pending) {
                            requestQueue.pending.remove(request);
                        }
                    }
                    // Interruption is checked only between requests; wait() throws
                    // InterruptedException, which ends the loop.
                    if (Thread.interrupted()) {
                        break;
                    }
                }
            } catch (final InterruptedException ex) {
                // Exit
            }
        }
    }

    private static final class ListenerEntry {
        private final OnImageLoadedListener listener;
        final Object token;

        public ListenerEntry(final OnImageLoadedListener listener, final Object token) {
            Utils.assertRunningOnMainThread();
            this.listener = listener;
            this.token = token;
        }
        
        public final OnImageLoadedListener getListener() {
            // Read only by the worker when notifying, so calling it from the main thread trips
            // this assertion.
            Utils.assertRunningOnThreadName(ImageCacheManager.IMAGE_CACHE_MANAGER_THREAD_NAME);
            return this.listener;
        }
    }
}
