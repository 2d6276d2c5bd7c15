/*
 * When the title background image fails, the title background is left as it is, and onImageLoaded
 * is called on the UI thread.
 */
package com.draratix.android.sdk.activity;

final class RequiredInfoTitleBackgroundImageFailedRunnable
implements Runnable {
    final RequiredInfoTitleBackgroundImageListener parent;

    RequiredInfoTitleBackgroundImageFailedRunnable(RequiredInfoTitleBackgroundImageListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.activity.onImageLoaded();
    }
}
