/*
 * Handles a tap on the call-to-action. It hides the overlay widgets, pauses and hides the video,
 * and then opens the learn-more URL. It also sends a sharing request with the viewing id and
 * passes the tracker's clicks to access$1500.
 */
package com.draratix.android.sdk.activity;

import android.net.Uri;
import android.view.View;

import com.draratix.android.sdk.utility.CTASharingRequest;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

final class OfferViewerLearnMoreListener implements View.OnClickListener {
    final OfferViewerActivity activity;

    OfferViewerLearnMoreListener(OfferViewerActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        // Taps that arrive while the activity is closing are ignored.
        if (!this.activity.isClosing) {
            this.activity.ctaButton.setVisibility(View.INVISIBLE);
            this.activity.durationWidget.setVisibility(View.INVISIBLE);
            // The value 4 is the numeric value of View.INVISIBLE, matching the two widgets above.
            this.activity.progressWidget.forceVisibility(4);
            this.activity.pausePlayback();
            this.activity.mediaPlayer.setVisibility(View.GONE);
            String scheme = Uri.parse(this.activity.learnMoreUrl).getScheme();
            // The listener first tries to open the URL in an external activity. Only if that fails
            // and the scheme is supported by the browser activity does the URL load in a new
            // closable web view; otherwise nothing opens.
            if (!Utils.openUrlInNewActivity(this.activity.hostActivity, this.activity.learnMoreUrl) && Utils.isSupportedUriForBrowserActivity(scheme)) {
                this.activity.addNewClosableWebView();
                this.activity.webView.loadUrl(this.activity.learnMoreUrl);
            }
            // The sharing request below is built even when the viewing id is null.
            if (this.activity.viewingId == null) {
                DraraTixLog.e("The Viewing ID was never received before the user tapped the Learn More button");
            }
            new CTASharingRequest(this.activity.viewingId).enqueue(new CtaSharingCallback(this));
            OfferViewerActivity.access$1500(this.activity, this.activity.tracker.getClicks());
        }
    }
}
