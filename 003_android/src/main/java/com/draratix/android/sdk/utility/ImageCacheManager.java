package com.draratix.android.sdk.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.draratix.android.sdk.DraraTixHelper;
import com.squareup.okhttp.Response;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

/**
 * Image Cache Manager to get image from cached file.  Will download image and cache for future usage if a cache file
 * of the image is not found.
 */
public class ImageCacheManager {

    public static final String IMAGE_CACHE_MANAGER_THREAD_NAME = "image_cache_manager_thread";
    /**
     * Lazily created singleton; it is only read and written on the main thread, which is what
     * makes the unsynchronized null check in getInstance() hold.
     */
    private static ImageCacheManager instance;
    private final Context context;
    private final MemoryCache memoryCache = new MemoryCache();
    private final RequestQueue pendingRequests = new RequestQueue();
    private final ExecutorService executor;

    public static ImageCacheManager getInstance() {
        Utils.assertRunningOnMainThread();
        if (instance == null) {
            instance = new ImageCacheManager(DraraTixHelper.getContext());
        }
        return instance;
    }

    private ImageCacheManager(final Context context) {
        Utils.assertRunningOnMainThread();
        // A single worker thread means every RequestWorker runs one after another, so queued
        // fetches never download or write cache files at the same time.
        executor = BaseThreadPoolExecutor.newFixedThreadPool(IMAGE_CACHE_MANAGER_THREAD_NAME, 1);
        this.context = context;
    }

    /**
     * Quick check for an image in the memory cache or the file system cache.
     *
     * @param imageUrl String with the URL of the image.
     * @return boolean
     */
    private boolean isImageCached(final String imageUrl) {
        Utils.assertRunningOnMainThread();
        File cacheFile = null;
        try {
            // A missing cache directory is treated as "not on disk", so the request falls through
            // to the network path.
            cacheFile = getCacheFile(imageUrl);
        } catch (FileNotFoundException e) {
            // this is bad.  can't get a cached file.  nothing we can do.
        }
        // cached if it is in memory or the cache file exists
        return memoryCache.contains(imageUrl) || (cacheFile != null && cacheFile.exists());
    }

    /**
     * Get a reference to a cache file (http based, file based When retrieving an image from cache, you will first
     * need to pass your resource URL through this method to get the real resource filename.
     *
     * @param imageUrl Original resource URL, original URL not real cached filename
     * @return File object for the requested resource URL
     * @throws FileNotFoundException if no cache directory is available
     */
    private File getCacheFile(final String imageUrl) throws FileNotFoundException {
        String cachedFileName = CacheKeyUtils.fileNameFor(imageUrl);
        return getCacheFileByName(cachedFileName);
    }

    private File getCacheFileByName(final String cachedFileName) throws FileNotFoundException {
        File cacheDir = null;
        // try to look in the currently mounted storage
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // External storage is preferred whenever it is mounted, so the same URL can map to
            // different directories as the storage state changes between calls.
            cacheDir = context.getExternalCacheDir(); // use the SD card
        } else {
            cacheDir = context.getCacheDir();  // use the mobile internal cache
        }
        // if we found a cache directory
        if (null != cacheDir) {
            // The file name comes from CacheKeyUtils.fileNameFor(), so equal URLs always map to
            // the same cache file within one directory.
            return new File(cacheDir, cachedFileName);
        }
        // not found
        throw new FileNotFoundException();
    }

    /**
     * {@link MemoryCache} provides a cache of Bitmaps that have been read from the disk.  Bitmaps are held in the
     * form of a {@link SoftReference} to allow the JVM to garbage collect these bitmaps as needed.
     */
    private final class MemoryCache {

        /**
         * A SoftReference can be cleared by the collector at any time, so a key being present does
         * not mean a bitmap is still available.
         */
        final ConcurrentHashMap<String, SoftReference<Bitmap>> bitmaps =
            new ConcurrentHashMap<String, SoftReference<Bitmap>>();

        /**
         * Checks to see if the {@link MemoryCache} contains the image for the specified url.
         * @param url Url of of the image
         * @return True if the url is contained in the memory cache, false otherwise.
         */
        final boolean contains(final String url) {
            try {
                // A cleared reference reads as null here, so contains() returns false even while
                // the key is still in the map.
                return get2(url) != null;
            } catch (NullPointerException npe) {
                return false;
            }
        }

        /**
         * Retrieves a {@link Bitmap} from this cache.
         * @param url Url of the image to fetch.
         * @return {@link Bitmap} is the bitmap is present and the SoftReference is still valid.  Null if not and
         * SoftReference is gone, or if the url is null.
         */
        final synchronized Bitmap get2(final String url) {
            try {
                // The check and the read are not atomic on their own; the synchronized method is
                // what keeps them consistent with put().
                if (!bitmaps.containsKey(url)) {
                    return null;
                }
                return bitmaps.get(url).get();
            } catch (NullPointerException npe) {
                // A null url makes ConcurrentHashMap throw NullPointerException; that case is
                // reported as a miss.
                return null;
            }
        }

        /**
         * Adds the supplied keyed bitmap to this cache.
         * @param key A unique key for this bitmap.
         * @param bitmap The bitmap to cache
         */
        final synchronized void put(final String key, final Bitmap bitmap) {
            Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
            try {
                // ConcurrentHashMap rejects a null key or value, so a failed decode (null bitmap)
                // is logged here and nothing is stored.
                bitmaps.put(key, new SoftReference<>(bitmap));
            } catch (NullPointerException npe) {
                DraraTixLog.e(npe);
            }
        }

        /**
         * Puts the supplied bitmap into the cache for the key 'url' if it is not already there.
         * @param key A unique key for this bitmap.
         * @param bitmap The bitmap to cache
         */
        final synchronized void putIfAbsent(final String key, final Bitmap bitmap) {
            Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
            try {
                // Reentrant locking on the same MemoryCache monitor lets contains() and put() run
                // inside this synchronized method.
                if (!contains(key)) {
                    put(key, bitmap);
                }
            } catch (Exception e) {
                DraraTixLog.e(e);
            }
        }
    }

    /**
     * {@link FetchRequest} represents a request for a remotely cached bitmap.  The requests are placed in a queue and
     * processed sequentially by {@link RequestWorker}
     */
    private final class FetchRequest {

        public final String url;
        public final boolean active = true;
        /**
         * Listeners are added on the main thread and read or cleared on the worker thread, so
         * every access is guarded by this list's monitor.
         */
        final List<ListenerEntry> listeners = new ArrayList<ListenerEntry>();

        public FetchRequest(final String url, final ListenerEntry listener) {
            Utils.assertRunningOnMainThread();
            this.url = url;
            this.listeners.add(listener);
        }

        public final void addListener(final ListenerEntry listener) {
            Utils.assertRunningOnMainThread();
            synchronized (this.listeners) {
                this.listeners.add(listener);
            }
        }

        @SuppressWarnings({ "PMD.UnusedPrivateMethod", "PMD.TooFewBranchesForASwitchStatement" })
        public final boolean hasListeners() {
            Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
            synchronized (this.listeners) {
                return !this.listeners.isEmpty();
            }
        }
    }

    /**
     Internal class that contains a particular Listener and an optional tag. Both the image loaded callbacks and
     extra data are contained here.
     */
    private static final class ListenerEntry {

        private final OnImageLoadedListener listener;
        final Object token;

        public ListenerEntry(final OnImageLoadedListener listener, final Object token) {
            Utils.assertRunningOnMainThread();
            this.listener = listener;
            this.token = token;
        }

        @SuppressWarnings({ "PMD.UnusedPrivateMethod" })
        public final OnImageLoadedListener getListener() {
            Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
            return listener;
        }
    }

    /**
     {@link RequestQueue} represents a synchronized queue of FetchRequests.  The Queue is synchronized on the collection
     itself.
     */
    final class RequestQueue {

        final ConcurrentLinkedQueue<FetchRequest> items =
            new ConcurrentLinkedQueue<FetchRequest>();
    }

    /**
     Listener interface for Image Cache Manager.  Must pass a class that implements this into into the fetchAndNotify
     method.
     */
    public interface OnImageLoadedListener {
        // callback to call once it's loaded
        void onImageLoaded(String url, Object imageRef);
        void onLoadFailure(String url, Object imageRef);
    }

    /**
     Fetch image from cached file, download it if it does not exist, then return it through the OnImageLoadedListener.

     @param imageUrl String with the URL of the image
     @param listener Class that implements OnImageLoadedListener that will be called when image is ready
     @param imageRef Context used to keep track of mapping between images and ImageViews (prevents image from being
     updated to wrong ImageView)
     */
    public void fetchAndNotify(
        final String imageUrl,
        final OnImageLoadedListener listener,
        final Object imageRef
    ) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("fetching [" + imageUrl + "]");

        if (!isImageCached(imageUrl)) {
            boolean listenerAdded = false;

            // Matching is by exact URL string, so two spellings of the same address start two
            // separate downloads.
            synchronized (this.pendingRequests.items) {
                for (FetchRequest request : this.pendingRequests.items) {
                    if (request.url.equals(imageUrl)) {
                        DraraTixLog.d(" - already queued, adding listener");
                        // The listener is added to every queued request with this URL, so if
                        // duplicates exist it is notified more than once.
                        request.addListener(new ListenerEntry(listener, imageRef));
                        listenerAdded = true;
                    }
                }
            }

            if (!listenerAdded) {
                DraraTixLog.d(" - new request");
                // add a new request for the image resource.
                final FetchRequest request =
                    new FetchRequest(imageUrl, new ListenerEntry(listener, imageRef));
                synchronized (this.pendingRequests.items) {
                    // notifyAll() must be called while holding the queue's monitor, or it throws
                    // IllegalMonitorStateException.
                    this.pendingRequests.items.add(request);
                    this.pendingRequests.items.notifyAll();
                }
                // force the async fetch call
                executor.execute(new RequestWorker());
            }
        } else {
            // the image was cached.  add it and fire the callback
            if (listener != null) {
                // Runs synchronously on the caller's thread; the imageRef is passed back unchanged
                // so the caller can match the result to its view.
                listener.onImageLoaded(imageUrl, imageRef);
            }
        }
    }

    /**
     Pulls a bitmap out of cache including a load from disk if required.  If it isn't in cache or it can't be loaded
     from disk, the function will return null.

     @param url Url of the intended cache reference
     @return A bitmap if found, otherwise null
     */
    public Bitmap getBitmapFromCache(final String url) {
        Bitmap bmp = this.memoryCache.get2(url);
        if (null == bmp) {
            // Falls back to decoding the disk file; a bitmap loaded this way is not put into the
            // memory cache here.
            bmp = this.loadBitmapFromDisk(url);
        }
        return bmp;
    }

    private Bitmap loadBitmapFromDisk(final String url) {
        try {
            File cacheFile = getCacheFile(url);
            String filePath = cacheFile.getAbsolutePath();
            // decodeBitmap() closes the stream only after a successful decode; on an error it
            // stays open.
            return decodeBitmap(new FileInputStream(filePath));
        } catch (FileNotFoundException e) {
            // Intentionally empty, it is OK to return null if the file isn't found.
        }
        return null;
    }

    /**
     Retrieves a bitmap from the specified input stream.  Called primarily from loadBitmapFromDisk.
     The stream is closed after reading.

     @param is An input stream that provides the image data stream (eg retrieved from file system, http, etc)
     @return The decoded bitmap if available.
     */
    private static Bitmap decodeBitmap(final InputStream is) {
        // simply read desired input stream, decode as a bitmap, then close the stream
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (OutOfMemoryError ex) {
            DraraTixLog.w("Out of memory while decoding bitmap stream", ex);
            // Returns null after an OutOfMemoryError, so callers treat it the same as a missing
            // image.
            System.gc(); // ask the VM to gc soonest as opposed to later, this may not happen soon enough to avoid OOM
        } catch (IOException ex) {
            DraraTixLog.w("IOException while decoding bitmap stream", ex);
        }

        return bmp;
    }

    /**
     Worker that processes the queued {@link FetchRequest}s sequentially.
     */
    private final class RequestWorker implements Runnable {

        @Override
        public final void run() {
            Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
            // setup to allow interrupt handling
            try {
                // Keeps running after the queue empties: it waits on the queue monitor until
                // fetchAndNotify() adds a request and calls notifyAll().
                while (true) {
                    // wait for a new request
                    synchronized (ImageCacheManager.this.pendingRequests.items) {
                        // The emptiness check is made under the lock, so a notify cannot arrive
                        // between the check and the wait.
                        if (ImageCacheManager.this.pendingRequests.items.isEmpty()) {
                            ImageCacheManager.this.pendingRequests.items.wait();
                        }
                    }
                    // process any items in the queue
                    if (!ImageCacheManager.this.pendingRequests.items.isEmpty()) {
                        FetchRequest req = null;
                        synchronized (ImageCacheManager.this.pendingRequests.items) {
                            try {
                                // peek() leaves the request in the queue while it is processed, so
                                // fetchAndNotify() can still find it and attach more listeners.
                                req = ImageCacheManager.this.pendingRequests.items.peek();
                            } catch (Exception e) {
                                // ignore and try again
                                continue;
                            }
                        }

                        // try getting bitmap from memory cache/standard cache or fetch from network
                        Bitmap bmp = getBitmapFromCache(req.url);
                        if (null == bmp) {
                            // didn't find a cached file, pull it down and fetch
                            bmp = fetchBitmap2(req);
                        }

                        // If the bitmap was downloaded but no previously cached image was used, memory cache it
                        if (null != bmp) {
                            ImageCacheManager.this.memoryCache.putIfAbsent(req.url, bmp);
                        }

                        // notify all listeners, compensate for any changes in listeners list
                        if (req.hasListeners()) {
                            Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
                            synchronized (req.listeners) {
                                for (ListenerEntry listener2 : req.listeners) {
                                    DraraTixLog.d("Listener [" + listener2 + "]");
                                    if (listener2.getListener() != null) {
                                        // pass back the bitmap, and an optional object to specify a token
                                        if (null != bmp) {
                                            listener2.getListener().onImageLoaded(req.url, listener2.token);
                                        } else {
                                            listener2.getListener().onLoadFailure(req.url, listener2.token);
                                        }
                                    }
                                }
                                // we've fired the callback, clear all current listeners
                                req.listeners.clear();
                            }
                        }
                        // remove the item from the queue on completion
                        synchronized (ImageCacheManager.this.pendingRequests.items) {
                            // The request is removed only after notification, so a
                            // fetchAndNotify() for the same URL during the download attaches to
                            // this request instead of queuing a new one.
                            ImageCacheManager.this.pendingRequests.items.remove(req);
                        }
                    }
                    // Thread.interrupted() clears the flag; an interrupt during wait() exits
                    // through InterruptedException instead.
                    if (Thread.interrupted()) {
                        break;
                    }
                }
            } catch (InterruptedException gd) {
                // do nothing, just fall through and exit
            }
        }
    }

    /**
     Retrieves a bitmap from the specified image url.  Called to dynamically load the image from a remote source, or
     from a local cache file.  This function will first attempt to fetch the image and store it in cache.  Then it
     will check the memory cache for it.
     It is up to the caller to detect any bitmaps that were returned null and take the appropriate action.

     @param request The request of the image to process a load from
     @return The bitmap if it is available, however it may be null no matter what was attempted to be fetched.
     @see RequestWorker#run
     */
    private Bitmap fetchBitmap2(final FetchRequest request) {
        Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
        DraraTixLog.d("---fetchBitmap(" + request.url + ")");
        InputStream is = null;

        // fetch from the web and convert to a bitmap
        Bitmap bmp = null;
        // At most 3 attempts: the counter goes 3→2→1→0, and the loop stops once it reaches 0 or a
        // bitmap has been obtained.
        int retryMax = 3;
        while (true) {
            try {
                // try to fetch a bitmap from http
                Response resp = HttpRequest.createGet(request.url).execute();
                if (!resp.isSuccessful()) {
                    throw new IOException("Unexpected response from ImageCacheManager fetch: " + resp);
                }

                is = resp.body().byteStream();

                try {
                    String url = request.url;
                    InputStream inStream = is;
                    Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeStream(inStream);
                        // The bitmap is cached before the disk write, so a failed write still
                        // leaves it available in memory for this session.
                        memoryCache.put(url, bitmap);
                    } catch (OutOfMemoryError memoryError) {
                        DraraTixLog.d("writeToExternalStorage - Out of memory");
                        System.gc();
                    }

                    if (null != bitmap) {
                        String bitmapName = CacheKeyUtils.fileNameFor(url);
                        String filename = bitmapName;
                        Bitmap bitmap2 = bitmap;
                        ImageCacheManager imageCacheManager = this;
                        Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
                        try {
                            final File file = imageCacheManager.getCacheFileByName(filename);
                            if (file.exists()) {

                            }
                        } catch (FileNotFoundException e) {
                            String filename2 = filename;
                            ImageCacheManager imageCacheManager2 = imageCacheManager;
                            Utils.assertRunningOnThreadName(IMAGE_CACHE_MANAGER_THREAD_NAME);
                            try {
                                // This only runs when no cache directory exists, and
                                // getCacheFileByName() throws again in that case, so the write
                                // below also fails and is logged.
                                imageCacheManager2.getCacheFileByName(filename2).createNewFile();
                            } catch (IOException e2) {
                                DraraTixLog.e("File creation failed for filename: " + filename2, e2);
                            }
                        }
                        // write out the info (PNG will ignore quality when writing)
                        OutputStream out = new BufferedOutputStream(
                            new FileOutputStream(imageCacheManager.getCacheFileByName(bitmapName)),
                            65535
                        );

                        // PNG is lossless, so the quality argument of 0 has no effect; the written
                        // file decodes to the same pixels.
                        bitmap2.compress(Bitmap.CompressFormat.PNG, 0, out);

                        out.flush();
                        out.close();
                    }
                    inStream.close();
                } catch (Exception e) {
                    DraraTixLog.e("error in fetching bitmap", e);
                }
                DraraTixLog.d("fetchBitmap - getting bitmap from cache");
                // get it
                bmp = this.memoryCache.get2(request.url);
                // read through the full cache as well; the result is not used
                getBitmapFromCache(request.url);
            } catch (Exception ex) {
                DraraTixLog.e("fetchDrawable - Exception: " + request.url, ex);
            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        DraraTixLog.e("error in fetching bitmap", e);
                    }
                }
            }
            // An exception from the HTTP call leaves bmp null and uses up one attempt.
            if (--retryMax <= 0 || null != bmp) {
                break;
            }
        }

        return bmp;
    }
}
