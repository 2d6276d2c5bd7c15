/*
 * Abstract ExpandableListActivity base that serves as its own DraraTixHelper listener and forwards
 * each activity result to the helper. Subclasses inherit empty opt-out and no-content callbacks.
 */
package com.draratix.android.activities;

import android.app.ExpandableListActivity;
import android.content.Intent;

import com.draratix.android.sdk.DraraTixHelper;

/**
 * ExpandableListActivity base class that passes its activity results on to DraraTixHelper.
 */
@Deprecated
public abstract class DraraTixExpandableListActivity extends ExpandableListActivity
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
        DraraTixHelper.getInstance();
        // This activity is passed both as the first argument and as the listener that receives the
        // helper's callbacks.
        DraraTixHelper.processActivityResult(this, requestCode, resultCode, data, this);
    }
}
