/*
 * Gives ExpandableListActivity subclasses empty versions of the two deprecated DraraTixListener
 * callbacks, so they override only what they need. Every activity result goes to
 * DraraTixHelper.processActivityResult, with this activity passed as both the context and the
 * listener.
 */
package com.draratix.android.activities;

import android.app.ExpandableListActivity;
import android.content.Intent;

import com.draratix.android.sdk.DraraTixHelper;

/**
 * DraraTix Activity extension of ExpandableListActivity that implements a DraraTixListener
 * and forwards activity results to DraraTixHelper.
 */
@Deprecated
public abstract class DraraTixExpandableListActivity extends ExpandableListActivity implements DraraTixHelper.DraraTixListener {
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
