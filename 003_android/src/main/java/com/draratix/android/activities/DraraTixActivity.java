package com.draratix.android.activities;

import android.app.Activity;
import android.content.Intent;

import com.draratix.android.sdk.DraraTixHelper;

/**
 * Helper Activity class to process DraraTix results and present offers.
 */
public abstract class DraraTixActivity
        extends Activity
        implements DraraTixHelper.DraraTixListener {

    /**
     * Forwards the activity result to the DraraTixHelper static void processActivityResult
     * method.
     *
     * @param requestCode The integer request code originally supplied to
     * startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity through its setResult().
     * @param data An Intent, which can return result data to the caller (various data can be
     * attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent data) {
        // Every result is forwarded, whatever its request code; processActivityResult re-enables
        // pending presentations first and only then ignores codes other than
        // DRARATIX_ACTIVITY_REQUEST_CODE.
        DraraTixHelper.processActivityResult(this, requestCode, resultCode, data, this);
    }

    /**
     * Empty bodies satisfy the listener interface so subclasses only need to implement the
     * completed and cancelled callbacks.
     */
    @Override
    @Deprecated
    public void onNoContentAvailable() { }

    @Override
    @Deprecated
    public void onUserOptedOut() { }
}
