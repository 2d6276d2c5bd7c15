/*
 * Abstract support FragmentActivity base that serves as its own DraraTixHelper listener and
 * forwards each activity result to the helper after the superclass has handled it.
 */
package com.draratix.android.activities;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.draratix.android.sdk.DraraTixHelper;

/**
 * FragmentActivity base class that passes its activity results on to DraraTixHelper.
 */
@Deprecated
public abstract class DraraTixFragmentActivity extends FragmentActivity
implements DraraTixHelper.DraraTixListener {

    @Override
    @Deprecated
    public void onUserOptedOut() {
    }

    @Override
    @Deprecated
    public void onNoContentAvailable() {
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The FragmentActivity implementation runs first, so its own result handling happens
        // before the helper processes the result.
        super.onActivityResult(requestCode, resultCode, data);
        DraraTixHelper.getInstance();
        DraraTixHelper.processActivityResult(this, requestCode, resultCode, data, this);
    }
}
