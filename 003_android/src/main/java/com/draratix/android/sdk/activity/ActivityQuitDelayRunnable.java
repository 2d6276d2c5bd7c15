/*
 * Delayed step of the quit flow: when run, finishes the player activity only if the controller
 * still allows closing at that moment.
 */
package com.draratix.android.sdk.activity;

final class ActivityQuitDelayRunnable implements Runnable {

    final ActivityQuitClickListener quitListener;

    ActivityQuitDelayRunnable(final ActivityQuitClickListener quitListener) {
        this.quitListener = quitListener;
    }

    @Override
    public void run() {
        if (quitListener.vastPlayerViewController.canClose) {
            quitListener.vastPlayerViewController.closeActivity();
        }
    }
}
