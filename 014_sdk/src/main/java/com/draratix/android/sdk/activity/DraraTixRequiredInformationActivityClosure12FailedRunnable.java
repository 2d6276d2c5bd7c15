package com.draratix.android.sdk.activity;

/**
 * Footer image failure only reports completion, leaving the footer undrawn.
 */
final class DraraTixRequiredInformationActivityClosure12FailedRunnable
implements Runnable {
    final DraraTixRequiredInformationActivityClosure12 parent;

    DraraTixRequiredInformationActivityClosure12FailedRunnable(DraraTixRequiredInformationActivityClosure12 parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.activity.onImageLoaded();
    }
}
