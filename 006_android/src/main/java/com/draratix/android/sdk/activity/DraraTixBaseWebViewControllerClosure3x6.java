package com.draratix.android.sdk.activity;

import android.widget.Toast;

import com.draratix.android.sdk.api.data.WebTrafficObject;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;

import org.json.JSONException;

/**
 * Hands a web-traffic offer from JSON to the listener. It is ignored after the WebView is gone or
 * the user chose Quit.
 */
final class DraraTixBaseWebViewControllerClosure3x6 implements Runnable {
    final String json;
    final DraraTixBaseWebViewControllerClosure3 parent;

    DraraTixBaseWebViewControllerClosure3x6(DraraTixBaseWebViewControllerClosure3 closure, String str) {
        this.parent = closure;
        this.json = str;
    }

    @Override public final void run() {
        DraraTixLog.d("throwBoomerang");
        // The timer is stopped before parsing so a slow or failed parse cannot also raise a
        // timeout error.
        parent.controller.offerViewerHandler.finishPageReadyTimeout();
        if (parent.controller.webView != null && !parent.controller.quitRequested) {
            WebTrafficObject webTrafficObject = null;
            try {
                webTrafficObject = WebTrafficObject.fromJson(this.json);
            } catch (JSONException e) {
                DraraTixLog.e("Exception deserializing WebTrafficObject from JSON String", e);
            }
            // Bad or unparseable JSON leaves the object null. The offer then ends with a toast and
            // an error report.
            if (webTrafficObject == null) {
                Toast.makeText(parent.controller.activity, "Error with displaying offer.", 1).show();
                DraraTixLog.e("Error with displaying offer.");
                parent.controller.apiHelper.sendClientError(DraraTixErrorType.HYPRErrorTypeSDKInternalError, "Error with displaying offer because WebTrafficObject is null.", 4);
                parent.controller.finishOffer();
                return;
            }
            parent.controller.webView.loadUrl("about:blank");
            if (parent.controller.webTrafficListener != null) {
                parent.controller.webTrafficListener.loadWebTrafficOffer(webTrafficObject);
            }
            ((DraraTixBaseWebViewController) parent.controller).thankYouUrl = webTrafficObject.completionUrl;
        }
    }
}
