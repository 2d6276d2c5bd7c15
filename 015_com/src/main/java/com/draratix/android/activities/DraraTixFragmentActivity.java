/*
 * Gives FragmentActivity subclasses empty versions of the two deprecated DraraTixListener
 * callbacks. Each activity result is handed to DraraTixHelper, with this activity as both the
 * context and the listener.
 */
package com.draratix.android.activities;

import android.content.Intent;
import androidx.fragment.app.FragmentActivity;

import com.draratix.android.sdk.DraraTixHelper;

/**
 * DraraTix Activity extension of FragmentActivity that implements a DraraTixListener
 * and forwards activity results to DraraTixHelper.
 */
@Deprecated
public abstract class DraraTixFragmentActivity extends FragmentActivity implements DraraTixHelper.DraraTixListener {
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
        // FragmentActivity's own result handling runs first, and DraraTixHelper then receives the
        // same unchanged request code, result code and intent.
        super.onActivityResult(requestCode, resultCode, data);
        DraraTixHelper.getInstance();
        DraraTixHelper.processActivityResult(this, requestCode, resultCode, data, this);
    }
}
