/*
 * Downloads one VAST video into the disk LRU cache on a background thread and reports the outcome
 * to a listener on the main thread. Each task adds itself to a static list in onPreExecute and
 * removes itself in onPostExecute, so the list holds tasks that have started but not finished.
 * cancelAllTasks and taskInQueue read that list and must run on the main thread. doInBackground
 * returns a three-way Boolean: null when the key is already cached, true when the stream was
 * stored, and false on any failure. onPostExecute maps these three values to the three listener
 * callbacks.
 */
package com.draratix.android.sdk.vast;

import android.os.AsyncTask;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixHelperInterface;
import com.draratix.android.sdk.utility.ApiHelper;
import com.draratix.android.sdk.utility.DiskLruCacheHelper;
import com.draratix.android.sdk.utility.HttpRequest;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VastVideoDownloadTask extends AsyncTask<String, Void, Boolean> {

    /**
     * onPostExecute calls at most one of these on the main thread, and calls none when the task is
     * cancelled or has no listener.
     */
    public interface VastVideoDownloadTaskListener {
        void onVastVideoDownloadSuccess(String key, long contentLength);
        void onVastVideoDownloadFailure(String key);
        void onVastVideoDownloadAlreadyCached(String key, long videoLength);
    }

    /**
     * Shared by all instances and touched only from main-thread callbacks and methods; a task
     * enters it when it starts and leaves it when it finishes or when cancelAllTasks runs.
     */
    private static List<VastVideoDownloadTask> _vastVideoDownloadTaskList = new ArrayList<VastVideoDownloadTask>();
    private final String _key;
    private VastVideoDownloadTaskListener _vastVideoDownloadTaskListener;
    /**
     * On a cache hit this is the cached length; otherwise it is the response body's content
     * length, which OkHttp reports as -1 when the length is unknown.
     */
    private long _videoLength = 0;
    private DraraTixHelperInterface _draraTixHelper;

    public VastVideoDownloadTask(VastVideoDownloadTaskListener vastVideoDownloadTaskListener, String key) {
        Utils.assertRunningOnMainThread();
        this._vastVideoDownloadTaskListener = vastVideoDownloadTaskListener;
        this._key = key;
        this._draraTixHelper = DraraTixHelper.getInstance();
    }

    @Override
    protected void onPreExecute() {
        _vastVideoDownloadTaskList.add(this);
    }

    @Override
    public Boolean doInBackground(String... params) {
        if (params == null || (params[0] == null && isCancelled())) {
            return false;
        }

        // A positive cached length for this key means the video is already stored, so returning
        // null skips the download and later selects onVastVideoDownloadAlreadyCached.
        this._videoLength = DiskLruCacheHelper.getInstance().getLength(_key);
        if (_videoLength > 0) {
            return null;
        }

        DraraTixLog.d("Starting vast video download task");
        String videoUrl = params[0];
        try {
            HttpRequest request = HttpRequest.createGet(videoUrl);
            Response response = request.execute();
            if (response == null || response.body() == null) {
                DraraTixLog.e("Obtained null response from video url: " + videoUrl);
                return false;
            }
            _videoLength = response.body().contentLength();

            long freeStorageSpace = _draraTixHelper.getInternalStorageFreeSpace();
            // Refuses the download when the declared size is at least the free internal space,
            // e.g. 50 MB against 40 MB free, and sends a client error along with the logged
            // messages.
            if (_videoLength >= freeStorageSpace) {
                ApiHelper.getInstance().sendClientError(DraraTixErrorType.HYPRErrorTypeVastCachingAssetError, "Failed to cache vast video. Insufficient storage.\n"
                        + " free space left: " + freeStorageSpace + ", video length: " + _videoLength
                        + ", video url: " + videoUrl, DraraTixLog.getLoggedMessages());
                return false;
            }

            InputStream inputStream = new BufferedInputStream(response.body().byteStream());
            // The boolean from putToDiskCache becomes the task result, and onPostExecute turns it
            // into the success or failure callback.
            boolean putToDiskResult = DiskLruCacheHelper.getInstance().putToDiskCache(_key, inputStream);
            inputStream.close();
            return putToDiskResult;
        } catch (Exception e) {
            DraraTixLog.e("Failed to download video. url: " + videoUrl, e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {

        // Removing the task first keeps the static list accurate even when no listener is notified
        // below.
        _vastVideoDownloadTaskList.remove(this);

        if (_vastVideoDownloadTaskListener == null || isCancelled()) {
            return;
        }

        if (success != null) {
            if (success) {
                _vastVideoDownloadTaskListener.onVastVideoDownloadSuccess(_key, _videoLength);
            } else {
                _vastVideoDownloadTaskListener.onVastVideoDownloadFailure(_key);
            }
        } else {
            _vastVideoDownloadTaskListener.onVastVideoDownloadAlreadyCached(_key, _videoLength);
        }

    }

    /**
     * Cancels every listed task with interruption and empties the list; a cancelled task then
     * skips its listener callbacks.
     */
    public static void cancelAllTasks() {
        Utils.assertRunningOnMainThread();

        for (Iterator<VastVideoDownloadTask> it = _vastVideoDownloadTaskList.iterator(); it.hasNext(); ) {
            VastVideoDownloadTask vastVideoDownloadTask = it.next();
            vastVideoDownloadTask.cancel(true);
            it.remove();
        }
    }

    public static int taskInQueue() {
        Utils.assertRunningOnMainThread();
        return _vastVideoDownloadTaskList.size();
    }

    /**
     * Replaces the helper used for the free-space check; doInBackground reads it, so it must be
     * set before execute.
     */
    protected synchronized void setDraraTixHelper(DraraTixHelperInterface draraTixHelperInterface) {
        Utils.assertRunningOnMainThread();
        this._draraTixHelper = draraTixHelperInterface;
    }
}
