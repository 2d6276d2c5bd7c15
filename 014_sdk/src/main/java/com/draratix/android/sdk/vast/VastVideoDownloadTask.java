/*
 * Downloads a VAST video into the disk cache on a background thread, resuming from any bytes
 * already cached for its key, then reports the outcome to a listener on the main thread.
 * doInBackground requests the rest of the file with a Range header, checks the status code and
 * free storage, streams the body into the cache, checks that the file plays, and compares the
 * cached length with the expected total. It packs the outcome into a Result, which onPostExecute
 * maps to a success or failure callback. A static list tracks each task from onPreExecute until
 * onPostExecute so that cancelAllTasks can cancel them together; only main-thread code touches
 * that list.
 */
package com.draratix.android.sdk.vast;

import android.content.Context;
import android.os.AsyncTask;

import com.draratix.android.sdk.DiskLruCacheHelper;
import com.draratix.android.sdk.utility.HttpRequest;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class VastVideoDownloadTask extends AsyncTask<Void, Void, VastVideoDownloadTask.Result> {

    //Holds every running download task so that they can be cancelled together
    public static List<VastVideoDownloadTask> vastVideoDownloadTaskList = new ArrayList<>();

    //Context used to locate the cached video file.
    private Context context;

    //Download listener
    private VastVideoDownloadTaskListener listener;

    /**
     * Cache key under which the video bytes are stored and read back.
     */
    public final String key;
    private final String videoUrl;
    /**
     * Bytes already cached for the key when the download starts; zero means a fresh download.
     */
    private long cachedLength;
    /**
     * Expected full size in bytes, written in doInBackground and read in onPostExecute for the
     * success and already-cached callbacks.
     */
    private long totalLength = 0;

    /**
     * Must be built on the main thread, as the assertion enforces.
     */
    public VastVideoDownloadTask(Context context, VastVideoDownloadTaskListener listener, String key, String url) {
        Utils.assertRunningOnMainThread();
        this.context = context;
        this.listener = listener;
        this.key = key;
        this.videoUrl = url;
    }

    @Override
    protected void onPreExecute() {
        //Tracked so that cancelAllTasks can cancel it.
        vastVideoDownloadTaskList.add(this);
    }

    @Override
    public Result doInBackground(Void... voids) {
        // A missing URL or an early cancel yields a default Result, whose false putToDiskResult is
        // reported as a failure that may be retried.
        if (videoUrl == null || isCancelled()) {
            return new Result();
        }

        boolean putToDiskResult;
        DraraTixLog.d("Starting vast video download.");
        boolean videoPlayable;
        boolean removeFromDisk = false;
        cachedLength = DiskLruCacheHelper.getLength(key);
        try {
            boolean resume = false;
            if (cachedLength > 0) {
                resume = true;
                DraraTixLog.d("Resuming download from: " + cachedLength + " bytes...");
            }

            HttpRequest httpRequest = HttpRequest.createGet(videoUrl);
            // Requests only the bytes not yet cached: with 1500 bytes cached the header is
            // "bytes=1500-", and with none it is "bytes=0-", the whole file.
            Response response = httpRequest.executeWithHeader("Range", "bytes=" + cachedLength + "-");
            if (response == null || response.body() == null) {
                DraraTixLog.e("Obtained null response from video url: " + videoUrl);
                return new Result();
            }
            // Client errors from 400 to 499 are treated as permanent, so Result(true, true) sets
            // noRetry and removeFromDisk, and the listener is told to drop the cached bytes and
            // not try again.
            if (400 <= response.code() && response.code() < 500) {
                final String errorMessage = response.code() + " response status code for video with url: " + videoUrl + "\n" + "No retries.";
                DraraTixLog.e(errorMessage);
                DependencyHolder.getInstance().getApiHelper().sendClientError(DraraTixErrorType.HYPRErrorTypeVastCachingAssetError, errorMessage, 1);
                return new Result(true, true);
            }

            ResponseBody body = response.body();
            // The body covers only the remaining range, so the full size adds back what is cached:
            // 3500 body bytes plus 1500 cached gives 5000.
            totalLength = body.contentLength() + cachedLength;
            long availableMemorySpace = Utils.getAvailableInternalMemorySpace();
            // Fails when the full video would not fit in free internal storage, and the default
            // Result leaves a retry allowed.
            if (totalLength >= availableMemorySpace) {
                DependencyHolder.getInstance().getApiHelper().sendClientError(DraraTixErrorType.HYPRErrorTypeVastCachingAssetError, "Failed to cache vast video. Insufficient storage.\n free space left: " + availableMemorySpace + ", video length: " + totalLength + ", video url: " + videoUrl, 4);
                return new Result();
            }
            InputStream inputStream = new BufferedInputStream(body.byteStream());
            // resume tells the cache to append to the existing bytes instead of starting over.
            putToDiskResult = DiskLruCacheHelper.putToDiskCache(key, inputStream, resume);
            inputStream.close();
            // A cancel during the write skips the playability check and ends with a default
            // Result.
            if (isCancelled()) {
                return new Result();
            }
            videoPlayable = isVideoPlayable(context, key);

            long actualVideoLength = DiskLruCacheHelper.getLength(key);
            // An unknown body length (chunked transfer) leaves nothing to compare against.
            if (body.contentLength() < 0) {
                totalLength = actualVideoLength;
            }
            // A successful write whose cached length differs from the expected total, such as 4200
            // of 5000, is flagged so that the partial file is removed.
            if (putToDiskResult && actualVideoLength != totalLength) {
                DraraTixLog.e("Incomplete Download. Downloaded: " + actualVideoLength + ". Expected: " + totalLength + ".");
                removeFromDisk = true;
            }
        } catch (Exception e) {
            DraraTixLog.e("Failed to cache video. url: " + videoUrl, e);
            return new Result();
        }
        return new Result(putToDiskResult, videoPlayable, removeFromDisk);
    }

    /**
     * Cancels with interrupt so running downloads can stop. Removing through the iterator avoids a
     * ConcurrentModificationException, and cancelled tasks get no onPostExecute, so their
     * listeners are not called.
     */
    public static void cancelAllTasks() {
        Utils.assertRunningOnMainThread();
        for (Iterator<VastVideoDownloadTask> it = vastVideoDownloadTaskList.iterator(); it.hasNext(); ) {
            VastVideoDownloadTask downloadTask = it.next();
            downloadTask.cancel(true);
            it.remove();
        }
    }

    /**
     * Must run off the main thread; checks that the cached file at the key's path is a supported
     * media file and reports a caching error when it is not.
     */
    public static boolean isVideoPlayable(Context context, String assetKey) {
        Utils.assertRunningOnBackgroundThread();
        String filePath = DiskLruCacheHelper.getFilePathDiskCache(assetKey, context);
        if (Utils.isMediaSupported(filePath)) {
            return true;
        } else {
            String errorMessage = "Video NOT playable with asset key: " + assetKey;
            DraraTixLog.e(errorMessage);
            DependencyHolder.getInstance().getApiHelper().sendClientError(DraraTixErrorType.HYPRErrorTypeVastCachingAssetError, errorMessage, 4);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // Leaves the tracked list whether or not the task was cancelled.
        VastVideoDownloadTask.vastVideoDownloadTaskList.remove(this);
        if (listener != null && !isCancelled()) {
            if (result != null) {
                // A failed write or a flagged removal counts as a failure; in a default Result
                // both flags are false, so the cached file is kept and a retry is allowed.
                if (!result.putToDiskResult || result.removeFromDisk) {
                    listener.onVastVideoDownloadFailure(key, result.removeFromDisk, result.noRetry);
                } else {
                    listener.onVastVideoDownloadSuccess(key, totalLength, result.videoPlayable);
                }
            } else {
                // A null Result is reported as a video already cached, with the current
                // totalLength.
                listener.onVastVideoDownloadAlreadyCached(key, totalLength);
            }
            // Runs after whichever outcome callback fired, but only for a task that was not
            // cancelled and has a listener.
            listener.onVastVideoDownloadPostExecute();
        }
    }

    /**
     * Outcome of doInBackground. All flags default to false, and the two-argument form is used
     * only for client-error responses.
     */
    public static class Result {
        public boolean putToDiskResult;
        public boolean videoPlayable;
        public boolean removeFromDisk;
        public boolean noRetry;


        public Result() {

        }

        public Result(boolean putToDiskResult, boolean videoPlayable, boolean removeFromDisk) {
            this.putToDiskResult = putToDiskResult;
            this.videoPlayable = videoPlayable;
            this.removeFromDisk = removeFromDisk;
        }

        public Result(boolean noRetry, boolean removeFromDisk) {
            this.noRetry = noRetry;
            this.removeFromDisk = removeFromDisk;
        }
    }

    public interface VastVideoDownloadTaskListener {
        void onVastVideoDownloadAlreadyCached(String assetKey, long videoLength);

        void onVastVideoDownloadPostExecute();

        void onVastVideoDownloadSuccess(String assetKey, long videoLength, boolean isPlayable);

        void onVastVideoDownloadFailure(String assetKey, boolean removeFromDisk, boolean noRetry);
    }
}
