/*
 * Abstract ListActivity base that serves as its own DraraTixHelper listener and forwards each
 * activity result to the helper. Subclasses inherit empty opt-out and no-content callbacks.
 */
package com.draratix.android.activities;

import android.app.ListActivity;
import android.content.Intent;

import com.draratix.android.sdk.DraraTixHelper;

/**
 * ListActivity base class that passes its activity results on to DraraTixHelper.
 */
@Deprecated
public abstract class DraraTixListActivity extends ListActivity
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
        // The returned instance is not used, because processActivityResult is called statically.
        DraraTixHelper.getInstance();
        DraraTixHelper.processActivityResult(this, requestCode, resultCode, data, this);
    }
}
