/*
 * Handles the result of the background player request for a video offer. On success it copies the
 * redirect URL, viewing id, tracking probability and token onto the shared controller. On failure
 * it shows the network error dialog and reports a client error.
 */
package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.api.data.Trampoline;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.PlayerRequestTask;
import com.draratix.android.sdk.utility.Utils;

final class ActivityPlayerRequestListener implements PlayerRequestTask.PlayerRequestTaskListener {

    final String playerVastUrl;
    final VastPlayerViewController vastPlayerViewController;

    ActivityPlayerRequestListener(final VastPlayerViewController vastPlayerViewController,
                                  final String playerVastUrl) {
        this.vastPlayerViewController = vastPlayerViewController;
        this.playerVastUrl = playerVastUrl;
    }

    @Override
    public void onComplete(boolean success, String redirectUrl, Trampoline trampoline) {
        Utils.assertRunningOnMainThread();
        // Success also needs a non-null redirect URL; the trampoline is then read, so it must be
        // non-null on this path as well.
        if (success && redirectUrl != null) {
            vastPlayerViewController.thankYouUrl = redirectUrl;
            vastPlayerViewController.viewingId = Integer.toString(trampoline.getViewingId());
            vastPlayerViewController.trackingProbability = trampoline.getProbabilityOfDurationUpdate();
            vastPlayerViewController.trackingToken = trampoline.getToken();

        } else {
            // Failure, or success without a redirect, ends here; the requested URL goes into the
            // error text with the logged messages.
            vastPlayerViewController.showNetworkError();
            vastPlayerViewController.apiHelper.sendClientError(
                    DraraTixErrorType.HYPRErrorTypeUnspecified,
                    "Error with call to catalog frame for vast with url: " + playerVastUrl,
                    DraraTixLog.getLoggedMessages());
        }
    }
}
