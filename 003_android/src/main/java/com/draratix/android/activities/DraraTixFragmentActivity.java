package com.draratix.android.activities;

import android.support.v4.app.FragmentActivity;

import com.draratix.android.sdk.DraraTixHelper;

/**
 * Helper FragmentActivity class implementing the DraraTix listener.
 */
public abstract class DraraTixFragmentActivity
        extends FragmentActivity
        implements DraraTixHelper.DraraTixListener {

    /**
     * This class does not override onActivityResult, so subclasses must call
     * DraraTixHelper.processActivityResult themselves.
     */
    @Override
    @Deprecated
    public void onNoContentAvailable() { }

    @Override
    @Deprecated
    public void onUserOptedOut() { }
}
