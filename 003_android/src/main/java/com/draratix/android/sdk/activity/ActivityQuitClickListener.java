/*
 * Handles the exit dialog's Quit button: closes at once, or, when closing is allowed and the
 * WebView still exists, installs an exit callback and schedules a close two seconds later.
 */
package com.draratix.android.sdk.activity;

import android.content.DialogInterface;

final class ActivityQuitClickListener implements DialogInterface.OnClickListener {

    final VastPlayerViewController vastPlayerViewController;

    ActivityQuitClickListener(final VastPlayerViewController vastPlayerViewController) {
        this.vastPlayerViewController = vastPlayerViewController;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (vastPlayerViewController.canClose && vastPlayerViewController.webView != null) {
            vastPlayerViewController.exitCallback = new ActivityQuitExitCallback(this);
            // Both the callback and this runnable may close; closeActivity acts only once.
            vastPlayerViewController.handler.postDelayed(new ActivityQuitDelayRunnable(this), 2000);
        } else {
            vastPlayerViewController.closeActivity();
        }
    }
}
