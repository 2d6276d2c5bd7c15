/*
 * Downloads a VAST XML document as a string on a background thread, then on the main thread parses
 * it into VastXMLContent. It reports one of three listener outcomes: download failure, parse
 * failure or completion. As with the video task, a static list tracks tasks that have started but
 * not finished, for cancelAllTasks and taskInQueue. Tasks are added to the list in onPreExecute
 * and removed in onPostExecute.
 */
package com.draratix.android.sdk.vast;

import android.os.AsyncTask;

import com.draratix.android.sdk.utility.HttpRequest;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class VastXMLDownloadTask extends AsyncTask<String, Void, String> {

    /**
     * Shared by all instances and read or changed only on the main thread.
     */
    private static List<VastXMLDownloadTask> _vastXMLDownloadTaskList = new ArrayList<VastXMLDownloadTask>();
    private final String _offerKey;
    /**
     * Default reason passed to onVastXmlParseFailure; it is replaced with the exception message
     * when parsing throws.
     */
    private String _errorMessage = "error";
    private VastXmlDownloadListener _vastXmlDownloadListener;

    public VastXMLDownloadTask(VastXmlDownloadListener vastXmlDownloadListener, String offerKey) {
        Utils.assertRunningOnMainThread();
        _vastXmlDownloadListener = vastXmlDownloadListener;
        _offerKey = offerKey;
    }

    @Override
    protected void onPreExecute() {
        _vastXMLDownloadTaskList.add(this);
    }

    @Override
    public String doInBackground(String... params) {
        // Requires a worker thread with this name, so the task has to run on an executor that
        // names its threads this way.
        Utils.assertRunningOnThreadName("vast_xml_download_thread");
        if (isCancelled()) {
            return null;
        }

        // A null result means failure, and onPostExecute turns it into onVastXmlDownloadFailure.
        if (params == null || params.length <= 0) {
            return null;
        }

        HttpRequest request = HttpRequest.createGet(params[0]);

        try {
            // Reads the whole body into memory; an IOException yields null, while other exceptions
            // are not caught here.
            String vastXML = request.execute().body().string();
            return vastXML;
        } catch (IOException e) {
            DraraTixLog.e("Failed to download VAST XML for offer id: " + _offerKey, e);
            return null;
        }
    }

    /**
     * Protected so the construction can be overridden; onPostExecute treats any exception it
     * throws as a parse failure.
     */
    protected VastXMLContent getVastXMLContent(String vastXML) throws IOException, SAXException, ParserConfigurationException, NumberFormatException {
        Utils.assertRunningOnMainThread();
        VastXMLContent vastXMLContent = new VastXMLContent(vastXML, _offerKey);
        return vastXMLContent;
    }

    @Override
    protected void onPostExecute(String vastXMLString) {

        // Removing the task first keeps taskInQueue accurate even when no listener is called.
        _vastXMLDownloadTaskList.remove(this);

        if (_vastXmlDownloadListener == null || isCancelled()) {
            return;
        }

        if (vastXMLString == null) {
            _vastXmlDownloadListener.onVastXmlDownloadFailure(_offerKey);
        } else {
            VastXMLContent vastXMLContent;
            try {
                vastXMLContent = getVastXMLContent(vastXMLString);
            } catch (Exception e) {
                vastXMLContent = null;
                _errorMessage = "Failed to parse VAST XML for offer id: " + _offerKey + ". " + e.getMessage();
                DraraTixLog.e("Failed to parse VAST XML for offer id: " + _offerKey, e);
            }

            if (vastXMLContent == null) {   // Bad case
                _vastXmlDownloadListener.onVastXmlParseFailure(_offerKey, _errorMessage);
            } else {  // Good case
                // Completion needs a video URL; without one, the content's own error message, or
                // "NULL", goes to the parse-failure callback.
                if (vastXMLContent.getVideoURL() != null) {
                    _vastXmlDownloadListener.onVastXmlDownloadComplete(vastXMLContent);
                } else {
                    _vastXmlDownloadListener.onVastXmlParseFailure(_offerKey, vastXMLContent.getErrorMessage());
                }
            }
        }

    }

    public static int taskInQueue() {
        Utils.assertRunningOnMainThread();
        return _vastXMLDownloadTaskList.size();
    }

    public interface VastXmlDownloadListener {
        void onVastXmlDownloadComplete(VastXMLContent vastXMLContent);

        void onVastXmlDownloadFailure(String offerId);

        void onVastXmlParseFailure(String offerId, String error);
    }

    /**
     * Cancels every listed task with interruption and empties the list; a cancelled task does not
     * call its listener.
     */
    public static void cancelAllTasks() {
        Utils.assertRunningOnMainThread();

        for (Iterator<VastXMLDownloadTask> it = _vastXMLDownloadTaskList.iterator(); it.hasNext(); ) {
            VastXMLDownloadTask xmlDownloadTask = it.next();
            xmlDownloadTask.cancel(true);
            it.remove();
        }
    }
}
