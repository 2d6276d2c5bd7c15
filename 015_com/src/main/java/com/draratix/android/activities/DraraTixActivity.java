package com.draratix.android.activities;

import android.app.Activity;
import android.content.Intent;

import com.draratix.android.sdk.DraraTixHelper;

/**
 * Deprecated base activity that supplies empty listener callbacks and routes every activity result
 * to DraraTixHelper.
 */
@Deprecated
public abstract class DraraTixActivity extends Activity implements DraraTixHelper.DraraTixListener {
    /**
     * Empty on purpose, so subclasses only override the callbacks they need.
     */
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
        // This activity is passed both as the host and as the listener, so results come back to
        // the same object.
        DraraTixHelper.processActivityResult(this, requestCode, resultCode, data, this);
    }
}
