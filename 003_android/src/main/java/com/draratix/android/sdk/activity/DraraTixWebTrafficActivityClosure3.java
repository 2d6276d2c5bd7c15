package com.draratix.android.sdk.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

/**
 * WebView callbacks for the web traffic activity; load errors stop the countdown.
 */
final class DraraTixWebTrafficActivityClosure3 extends WebViewClient {
    final DraraTixWebTrafficActivity activity;

    DraraTixWebTrafficActivityClosure3(DraraTixWebTrafficActivity activity) {
        this.activity = activity;
    }

    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        DraraTixLog.d("onPageStarted");
    }

    public final void onPageFinished(WebView view, String url) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.d("onPageFinished");
        // Matches the finished page against the activity's current URL ignoring case; a null url
        // here would throw.
        if (url.equalsIgnoreCase(this.activity.currentUrl)) {
            DraraTixWebTrafficActivity.startCountdownOnFirstPageFinish(this.activity);
        }
        // Runs on every finished page, including ones that do not match the current URL.
        DraraTixWebTrafficActivity.runOnPageLoadScripts(this.activity);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Utils.assertRunningOnMainThread();
        DraraTixLog.e(description);
        // Skips countdown and error handling once the activity is finishing, so a late error
        // callback does nothing.
        if (!this.activity.isFinishing()) {
            this.activity.stopCountdown();
            DraraTixWebTrafficActivity.showNetworkErrorDialog(this.activity);
        }
    }
}
