/*
 * Closes the player activity whenever onExit is called; the quit click listener installs it as the
 * controller's exit callback.
 */
package com.draratix.android.sdk.activity;

final class ActivityQuitExitCallback implements VastPlayerViewController.ExitCallback {

    final ActivityQuitClickListener quitListener;

    ActivityQuitExitCallback(final ActivityQuitClickListener quitListener) {
        this.quitListener = quitListener;
    }

    @Override
    public void onExit() {
        quitListener.vastPlayerViewController.closeActivity();
    }
}
