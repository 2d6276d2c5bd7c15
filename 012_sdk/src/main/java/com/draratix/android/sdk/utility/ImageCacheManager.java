/*
 * Downloads images over HTTP with a small pool of worker threads and keeps them in two caches: a
 * soft-reference memory cache and PNG files in an external cache directory. Callers use
 * fetchAndNotify. It answers at once when either cache already holds the URL; otherwise it queues
 * one request per URL, and that request gathers every listener asking for the URL. PhotosLoader
 * threads share the queue and start on the first queued request. Each one waits on the queue,
 * takes a request, checks the caches, downloads with retries when needed, calls back the listeners
 * and drops the request. Listeners are called on the loader thread, not on the caller's thread.
 */
package com.draratix.android.sdk.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageCacheManager {

	public static ImageCacheManager getInstance() {
		return instance;
	}

	/**
	 * Creates the single instance on the first call and keeps the application context rather than
	 * the one passed in, so a shorter-lived context such as an activity is not held. Later calls
	 * ignore the argument, and the no-argument overload returns null until this has run.
	 */
	public static ImageCacheManager getInstance(Context context) {
		if (instance == null)
			instance = new ImageCacheManager(context.getApplicationContext());
		return instance;
	}

	protected ImageCacheManager(Context c) {
		context = c;

		// Threads are only created here; fetchAndNotify starts them. They run one below normal
		// priority until their first download, then use _priority while downloading and the
		// minimum afterwards.
		for (int i = 0; i < N_THREADS; ++i) {

			photoLoaderThreads[i] = new PhotosLoader();

			photoLoaderThreads[i].setPriority(Thread.NORM_PRIORITY - 1);
		}
	}

	public interface OnImageLoadedListener {
		public void onImageLoaded(String url, Object opaqueData);

		public void onLoadFailure(String url, Object opaqueData);
	}

	/**
	 * Detaches the listener from every request still in the queue and drops requests left with no
	 * listener, so they are never downloaded. A request a loader has already polled is no longer
	 * in the queue, so it keeps this listener.
	 */
	public void unbindListener(OnImageLoadedListener listener) {
		synchronized (photoQueue.photosToLoad) {
			List<PhotoToLoad> delList = new ArrayList<PhotoToLoad>();
			for (PhotoToLoad ptl : photoQueue.photosToLoad) {
				if (ptl.removeListener(listener) && !ptl.hasListeners()) {
					delList.add(ptl);
				}
			}

			for (PhotoToLoad del : delList) {
				photoQueue.photosToLoad.remove(del);
			}
		}
	}

	protected final static int BIND_FROM_CACHE_MSG = 0;

	protected final static int BIND_DRAWABLE_MSG = 1;

	final static int N_THREADS = 3;

	final MemoryCache memoryCache = new MemoryCache();

	final PhotosQueue photoQueue = new PhotosQueue();

	final PhotosLoader[] photoLoaderThreads = new PhotosLoader[N_THREADS];

	private Context context;

	/**
	 * Read by a loader at the start of every download, so a change applies from the next download
	 * on.
	 */
	private int _priority = Thread.NORM_PRIORITY;

	public void setPriority(int priority) {
		_priority = priority;
	}

	/**
	 * Reports success when the bitmap is non-null and failure otherwise; does nothing if every
	 * listener has been unbound.
	 */
	class ImageViewUpdater implements Runnable {

		Bitmap bitmap;
		PhotoToLoad photoToLoad;

		public ImageViewUpdater(Bitmap b, PhotoToLoad ptl) {
			bitmap = b;
			photoToLoad = ptl;
		}

		public void run() {
			if (photoToLoad.hasListeners()) {
				if (bitmap != null) {
					photoToLoad.onImageLoaded();
				} else {
					photoToLoad.onLoadFailure();
				}
			}
		}
	}

	/**
	 * Total attempts, not retries after the first: with 3, a URL that keeps failing is fetched
	 * three times.
	 */
	private static final int MAX_RETRIES = 3;

	/**
	 * True when the bitmap is in memory or a file for the URL exists; with no cache directory only
	 * the memory cache counts.
	 */
	public boolean isMapped(String url) {
		File imgFile = null;
		try {
			imgFile = openImageFileByUrl(url);
		} catch (FileNotFoundException ex) {
		}
		return memoryCache.contains(url) || (imgFile != null && imgFile.exists());
	}

	private boolean isCached(String url) {
		try {
			File imageFile = openImageFileByUrl(url);
			return imageFile.exists();
		} catch (FileNotFoundException e) {
			return false;
		}
	}

	public File openImageFileByUrl(String url) throws FileNotFoundException {
		String namedImage = ExternalStorageHelper.UrlToFilename(url);

		return openImageFile(namedImage);
	}

	/**
	 * Builds the path without touching the disk, so the returned File may not exist; the exception
	 * only means no cache directory is available.
	 */
	private File openImageFile(String name) throws FileNotFoundException {
		File cacheDir = ExternalStorageHelper.getCacheDir(context);
		if (cacheDir != null)
			return new File(cacheDir, name);
		throw new FileNotFoundException();
	}

	static final String TAG = "ImageCacheManager";

	/**
	 * Checks memory first, then the file cache. A bitmap decoded from a file is not put into
	 * memory here; the loader does that with putIfAbsent. Returns null on any miss or decode
	 * failure.
	 */
	public Bitmap getBitmapFromCache(String url) {
		Bitmap retval = memoryCache.get(url);
		if (retval == null) {
			retval = getBitmapFromFileCache(url);
		}

		return retval;
	}

	private Bitmap getBitmapFromFileCache(String url) {
		Bitmap retval = null;

		try {
			File file = openImageFileByUrl(url);
			retval = decodeBitmap(file.getAbsolutePath());

		} catch (FileNotFoundException fnfe) {
		}

		return retval;
	}

	private Bitmap decodeBitmap(String filename) throws FileNotFoundException {
		FileInputStream fin = new FileInputStream(filename);
		try {
			return decodeBitmap(fin);
		} finally {
			try {
				fin.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns null when decoding fails or runs out of memory; the error is swallowed after
	 * requesting a collection, so callers treat it as an ordinary failed load.
	 */
	private Bitmap decodeBitmap(InputStream stream) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(new FlushedInputStream(stream));
		} catch (OutOfMemoryError ex) {
			Log.w(TAG, "Out of memory while decoding bitmap stream");
			System.gc();
		}
		return bitmap;
	}

	/**
	 * One pending download per URL, shared by every listener that asked for it. The listener list
	 * has its own lock because callers and loader threads both change it.
	 */
	private class PhotoToLoad {
		public String url;
		public boolean canCacheFile = true;

		private List<PhotoListener> _listeners = new ArrayList<PhotoListener>();

		public PhotoToLoad(String u, PhotoListener l) {
			url = u;
			_listeners.add(l);
		}

		public boolean hasListeners() {
			return !_listeners.isEmpty();
		}

		public boolean removeListener(OnImageLoadedListener ptl) {
			synchronized (_listeners) {
				PhotoListener del = null;
				for (PhotoListener l : _listeners) {
					if (l.getListener() == ptl) {
						del = l;
						break;
					}
				}

				if (del != null) {
					_listeners.remove(del);
					return true;
				}

				return false;
			}
		}

		public void addListener(PhotoListener pl) {
			synchronized (_listeners) {
				_listeners.add(pl);
			}
		}

		/**
		 * Clears the list after notifying, so each listener hears about a request at most once.
		 */
		public void onImageLoaded() {
			synchronized (_listeners) {
				for (PhotoListener l : _listeners) {
					Log.v(TAG, "Listener [" + l + "]");
					if (l.getListener() != null)
						l.getListener().onImageLoaded(url, l.getOpaqueData());
				}
				_listeners.clear();
			}
		}

		public void onLoadFailure() {
			synchronized (_listeners) {
				for (PhotoListener l : _listeners) {
					if (l.getListener() != null)
						l.getListener().onLoadFailure(url, l.getOpaqueData());
				}
				_listeners.clear();
			}
		}
	}

	/**
	 * Pairs a listener with the caller's opaque value, which the callbacks hand back unchanged; a
	 * null listener is kept but skipped when notifying.
	 */
	private static class PhotoListener {
		private OnImageLoadedListener _listener;
		private Object _opaqueData;

		public PhotoListener(OnImageLoadedListener l, Object d) {
			_listener = l;
			_opaqueData = d;
		}

		public OnImageLoadedListener getListener() {
			return _listener;
		}

		public Object getOpaqueData() {
			return _opaqueData;
		}
	}

	/**
	 * Downloads and stores the image on the calling thread when no file exists yet; failures are
	 * printed and otherwise ignored.
	 */
	public void pleaseCacheDrawable(String url) {
		if (!isCached(url)) {
			fetchAndCache(url);
		}
	}

	public void fetchAndNotify(String url, OnImageLoadedListener l, Object opaqueData) {
		boolean inQueue = false;
		Log.v(TAG, "fetching [" + url + "]");
		// On a hit in either cache the listener is called right away on this thread. On a miss the
		// listener joins a queued request for the same URL, or a new request is queued.
		if (!isMapped(url)) {
			// The scan and add run under the queue lock, so unbindListener cannot run in between.
			synchronized (photoQueue.photosToLoad) {
				for (PhotoToLoad ptl : photoQueue.photosToLoad) {
					if (ptl.url.equals(url)) {
						Log.v(TAG, " - already queued, adding listener");
						ptl.addListener(new PhotoListener(l, opaqueData));
						inQueue = true;
					}
				}
			}
			if (!inQueue) {
				Log.v(TAG, " - new request");
				PhotoToLoad p = new PhotoToLoad(url, new PhotoListener(l, opaqueData));
				synchronized (photoQueue.photosToLoad) {
					photoQueue.photosToLoad.add(p);
					// Wakes loader threads blocked in wait on this queue.
					photoQueue.photosToLoad.notifyAll();
				}

				for (int i = 0; i < N_THREADS; ++i) {

					// A Thread can be started only once, so only threads still in the NEW state
					// are started; later requests find them running and skip this.
					if (photoLoaderThreads[i].getState() == Thread.State.NEW) {
						photoLoaderThreads[i].start();
					}
				}
			}
		} else if (l != null) {
			l.onImageLoaded(url, opaqueData);
		}
	}

	protected void fetchAndCache(String url) {
		try {
			InputStream is = fetch(url);
			putBitmapToCaches(is, url);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Buffers the whole body in memory, so the returned stream stays readable once the request is
	 * done. Any status up to 299 counts as success: 200 returns the body, 404 throws
	 * HttpResponseException with the code and reason.
	 */
	protected InputStream fetch(String url) throws MalformedURLException, IOException {
		HttpClient httpClient = new DefaultHttpClient();

		HttpGet request = new HttpGet(url);

		HttpResponse response = httpClient.execute(request);
		int responseCode = response.getStatusLine().getStatusCode();
		String reason = response.getStatusLine().getReasonPhrase();

		if (responseCode <= 299) {
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity b_entity = new BufferedHttpEntity(entity);
			return b_entity.getContent();
		} else {
			throw new HttpResponseException(responseCode, reason);
		}
	}

	/**
	 * Decodes once, stores the bitmap in memory, then re-encodes it as PNG into the file named
	 * after the URL. PNG is lossless, so quality 0 has no effect. If decoding yields nothing, no
	 * file is written.
	 */
	private void putBitmapToCaches(InputStream is, String url) throws IOException {
		FlushedInputStream fis = new FlushedInputStream(is);

		Bitmap bitmap = null;

		try {
			bitmap = BitmapFactory.decodeStream(fis);
			memoryCache.put(url, bitmap);
		} catch (OutOfMemoryError ex) {
			Log.v(TAG, "writeToExternalStorage - Out of memory");
			System.gc();
		}

		if (bitmap != null) {
			String name = ExternalStorageHelper.UrlToFilename(url);
			createFileIfNonexistent(name);
			BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(openImageFile(name)),
					65535);
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
			stream.flush();
			stream.close();
		}
		fis.close();
		is.close();
	}

	private void createFileIfNonexistent(String name) {
		try {
			openImageFile(name);
		} catch (FileNotFoundException e) {
			createFile(name);
		}
	}

	private void createFile(String name) {
		try {
			openImageFile(name).createNewFile();
		} catch (IOException e) {
			Log.e(TAG, "File creation failed: " + e);
		}
	}

	class PhotosLoader extends Thread {

		public void run() {
			try {
				// Exits only on interruption, either while waiting or at the end of an iteration.
				while (true) {
					// thread waits until there are images in the
					// queue to be retrieved
					if (photoQueue.photosToLoad.isEmpty()) {
						// Blocks until fetchAndNotify queues a request and calls notifyAll.
						synchronized (photoQueue.photosToLoad) {
							photoQueue.photosToLoad.wait();
						}
					}

					// Checked again because another loader may already have taken the request that
					// woke this one.
					if (!photoQueue.photosToLoad.isEmpty()) {

						PhotoToLoad photoToLoad;

						synchronized (photoQueue.photosToLoad) {
							try {
								photoToLoad = photoQueue.photosToLoad.poll();
							} catch (Exception ex) {
								continue;
							}
							if (photoToLoad == null) {
								continue;
							}
						}
						Bitmap bmp = getBitmapFromCache(photoToLoad.url);
						if (bmp == null) {
							// The thread uses the configured priority only while downloading, then
							// drops to the minimum.
							Thread.currentThread().setPriority(_priority);
							bmp = fetchBitmap(photoToLoad);
							Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
						}
						if (bmp != null) {
							// Also stores bitmaps read from the file cache, which
							// getBitmapFromCache does not put into memory.
							memoryCache.putIfAbsent(photoToLoad.url, bmp);
						}

						if (photoToLoad.hasListeners()) {
							if (bmp != null) {
								photoToLoad.onImageLoaded();
							} else {
								photoToLoad.onLoadFailure();
							}
						}

						synchronized (photoQueue.photosToLoad) {
							photoQueue.photosToLoad.remove(photoToLoad);
						}
					}

					// allow thread to be killed
					if (Thread.interrupted()) {
						break;
					}

				}
			} catch (InterruptedException e) {
				// allow thread to exit
			}
		}
	}

	/**
	 * Stops at the first non-null bitmap. With caching on, the bitmap is read back from memory
	 * after putBitmapToCaches, whose exceptions are ignored, so a failure there also leads to
	 * another attempt. Otherwise the stream is decoded without caching.
	 */
	private Bitmap fetchBitmap(PhotoToLoad photoToLoad) {
		InputStream is = null;
		Bitmap bitmap = null;

		// Starting at 3, the pre-decrement gives 2 and then 1 before reaching 0, so there are
		// three attempts at most.
		int retryCount = MAX_RETRIES;
		do {

			try {
				is = fetch(photoToLoad.url);

				if (photoToLoad.canCacheFile) {
					try {
						putBitmapToCaches(is, photoToLoad.url);
					} catch (Exception e) {
					}
					bitmap = memoryCache.get(photoToLoad.url);
					getBitmapFromCache(photoToLoad.url);
				} else {
					bitmap = decodeBitmap(is);
				}
			} catch (Exception e) {
				Log.v(TAG, "fetchDrawable - Exception: " + photoToLoad.url);
				e.printStackTrace();
			}

			// Closed after every attempt, failed or not, before the next fetch.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} while (--retryCount > 0 && bitmap == null);

		return bitmap;
	}

	/**
	 * The queue is thread-safe on its own. Its monitor is also used for wait/notifyAll and to keep
	 * multi-step scans consistent.
	 */
	class PhotosQueue {

		private ConcurrentLinkedQueue<PhotoToLoad> photosToLoad = new ConcurrentLinkedQueue<PhotoToLoad>();
	}

	public void clearMemoryCache() {
		memoryCache.clear();
	}

	/**
	 * Deletes every file directly inside the cache directory and leaves the memory cache alone;
	 * does nothing if the directory is unavailable or cannot be listed.
	 */
	public void clearFileCache() {
		File dir = ExternalStorageHelper.getCacheDir(context);
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
	}

	/**
	 * Assigned by getInstance(Context); volatile so other threads see the assigned instance.
	 */
	static volatile ImageCacheManager instance;
}
