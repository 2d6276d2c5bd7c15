/*
 * When the footer image fails, nothing is drawn, but onImageLoaded is still called on the UI
 * thread so the outcome is reported.
 */
package com.draratix.android.sdk.activity;

final class RequiredInfoFooterImageFailedRunnable
implements Runnable {
    final RequiredInfoFooterImageListener parent;

    RequiredInfoFooterImageFailedRunnable(RequiredInfoFooterImageListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.activity.onImageLoaded();
    }
}
