/*
 * Gives ListActivity subclasses empty versions of the two deprecated DraraTixListener callbacks,
 * so only the needed ones must be overridden. Every activity result is passed to
 * DraraTixHelper.processActivityResult, with this activity as context and listener.
 */
package com.draratix.android.activities;

import android.app.ListActivity;
import android.content.Intent;

import com.draratix.android.sdk.DraraTixHelper;

/**
 * DraraTix Activity extension of ListActivity that implements a DraraTixListener
 * and forwards activity results to DraraTixHelper.
 */
@Deprecated
public abstract class DraraTixListActivity extends ListActivity implements DraraTixHelper.DraraTixListener {
    @Deprecated
    @Override
    public void onNoContentAvailable() {
        return;
    }

    @Deprecated
    @Override
    public void onUserOptedOut() {
        return;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DraraTixHelper.getInstance();
        DraraTixHelper.processActivityResult(this, requestCode, resultCode, data, this);
    }
}
