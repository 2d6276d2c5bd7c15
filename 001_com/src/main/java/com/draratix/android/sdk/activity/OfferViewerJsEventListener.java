/*
 * Bridges page callbacks to the offer viewer. Each handled event builds a small runnable that
 * holds this listener and posts it with runOnUiThread, where the runnable sets a flag on the
 * activity or calls it. Payout and completion only set flags, while close, error and recovery URL
 * act on the activity. Page-ready, boomerang and video-end events are accepted and dropped.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.OnJSEventListener;
import com.draratix.android.sdk.utility.Utils;

// JS events arrive on a background thread and are forwarded to the UI thread.
final class OfferViewerJsEventListener extends OnJSEventListener {
    final OfferViewerActivity activity;

    OfferViewerJsEventListener(OfferViewerActivity activity) {
        this.activity = activity;
    }

    public final void payoutComplete() {
        // Only payoutComplete, closeOfferViewer and setRecoveryUrl assert the background-thread
        // entry; onError and offerDidComplete post without that check.
        Utils.assertRunningOnBackgroundThread();
        DraraTixLog.d("Payout completed notification.");
        this.activity.hostActivity.runOnUiThread(new PayoutCompleteRunnable(this));
    }

    public final void pageReady() {
    }

    public final void closeOfferViewer() {
        Utils.assertRunningOnBackgroundThread();
        DraraTixLog.d("closeOfferViewer()");
        // Closing goes through the activity's back-press handling rather than finishing the
        // activity directly.
        this.activity.hostActivity.runOnUiThread(new CloseOfferViewerRunnable(this));
    }

    public final void setRecoveryUrl(String str) {
        Utils.assertRunningOnBackgroundThread();
        // The URL is captured in the runnable so that it reaches the UI thread together with the
        // task.
        this.activity.hostActivity.runOnUiThread(new SetRecoveryUrlRunnable(this, str));
    }

    public final void throwBoomerang(String str) {
    }

    public final void onError() {
        this.activity.hostActivity.runOnUiThread(new JsErrorRunnable(this));
    }

    public final void offerDidComplete() {
        this.activity.hostActivity.runOnUiThread(new OfferCompleteRunnable(this));
    }

    public final void notifyVideoEnd() {
    }
}
