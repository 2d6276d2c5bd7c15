/*
 * Downloads a VAST XML document for one offer on a background thread and parses it on the main
 * thread, passing the result to a listener. doInBackground fetches only the first URL and returns
 * the body text, or null on cancellation, a missing URL or any exception. onPostExecute turns null
 * into a download failure, parses the text into VastXMLContent, and reports a wrapper, an ad with
 * a video URL, or a parse failure. A static list holds each task from onPreExecute to
 * onPostExecute so that cancelAllTasks can stop them.
 */
package com.draratix.android.sdk.vast;

import android.os.AsyncTask;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.utility.HttpRequest;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class VastXMLDownloadTask extends AsyncTask<String, Void, String> {

    public interface VastXmlDownloadListener {

        void onVastXmlDownloadComplete(VastXMLContent vastXmlContent);
        void onVastXmlWrapper(VastXMLContent vastXmlWrapper);

        void onVastXmlDownloadFailure(String adID);

        void onVastXmlParseFailure(String adID, String errorMessage, int bytesDownloaded);
    }

    public static final List<VastXMLDownloadTask> vastXMLDownloadTaskList = new ArrayList<>();

    private final String offerKey;

    //Receives the download and parse results
    private VastXmlDownloadListener listener;
    /**
     * Holds the parse exception's message for the failure callback; it is replaced before it is
     * read whenever parsing throws.
     */
    private String errorMessage = "error";

    public VastXMLDownloadTask(VastXmlDownloadListener vastXmlDownloadListener, String adID) {
        Utils.assertRunningOnMainThread();
        this.listener = vastXmlDownloadListener;
        this.offerKey = adID;
    }

    @Override
    protected void onPreExecute() {
        //Tracked so that cancelAllTasks can cancel it.
        vastXMLDownloadTaskList.add(this);
    }

    @Override
    public String doInBackground(String... urls) {
        if (isCancelled()) {
            return null;
        }

        String xmlString = null;
        // Only urls[0] is fetched; any further URLs are ignored.
        if (urls != null && urls.length > 0) {

            HttpRequest httpRequest = HttpRequest.createGet(urls[0]);
            try {
                Response response = httpRequest.execute();
                xmlString = response.body().string();
            } catch (Exception e) {
                DraraTixLog.e("Failed to download VAST XML for offer id: " + offerKey, e);
            }
        }
        return xmlString;
    }

    public static void cancelAllTasks() {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("cancelAllTasks");
        // Cancels each task with interrupt, then clears the whole list at once, since cancelled
        // tasks skip onPostExecute and would otherwise stay listed.
        for (int i = 0; i < vastXMLDownloadTaskList.size(); i++) {
            vastXMLDownloadTaskList.get(i).cancel(true);
        }
        vastXMLDownloadTaskList.clear();
    }

    @Override
    protected void onPostExecute(String result) {
        VastXMLDownloadTask.vastXMLDownloadTaskList.remove(this);
        DraraTixLog.d(result);
        if (listener != null && !isCancelled()) {
            // Null means the download itself failed, so no parsing is tried.
            if (result == null) {
                listener.onVastXmlDownloadFailure(offerKey);
                return;
            }
            VastXMLContent vastXmlContent = null; 
            try {
                Utils.assertRunningOnMainThread();
                vastXmlContent = new VastXMLContent(result, offerKey, DraraTixHelper.getContext());
            } catch (Exception e) {
                errorMessage = "Failed to parse VAST XML for offer id: " + offerKey + ". " + e.getMessage();
                DraraTixLog.e("Failed to parse VAST XML for offer id: " + offerKey, e);
            }

            if (vastXmlContent != null) {
                // The wrapper check comes before the video URL check, so a wrapper goes to its own
                // callback. Only a document with a video URL counts as complete.
                if (vastXmlContent.isWrapper()) {
                    listener.onVastXmlWrapper(vastXmlContent);
                } else if (vastXmlContent.getVideoURL() != null) {
                    listener.onVastXmlDownloadComplete(vastXmlContent);
                } else {
                    // The document parsed but has no video URL, so the content's own error message
                    // is reported, with the XML text's length in characters as the size.
                    listener.onVastXmlParseFailure(offerKey, vastXmlContent.getErrorMessage(), result.length());
                }
            } else {
                listener.onVastXmlParseFailure(offerKey, errorMessage, result.length());
            }
        }
    }
}
