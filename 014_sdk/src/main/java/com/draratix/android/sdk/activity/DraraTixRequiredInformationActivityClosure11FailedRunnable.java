package com.draratix.android.sdk.activity;

/**
 * On title image failure nothing is drawn, but completion is still reported.
 */
final class DraraTixRequiredInformationActivityClosure11FailedRunnable
implements Runnable {
    final DraraTixRequiredInformationActivityClosure11 parent;

    DraraTixRequiredInformationActivityClosure11FailedRunnable(DraraTixRequiredInformationActivityClosure11 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.activity.onImageLoaded();
    }
}
