package com.draratix.android.sdk.activity;

import android.content.DialogInterface;

final class DraraTixWebTrafficActivityClosure6 implements DialogInterface.OnClickListener {
    final DraraTixWebTrafficActivity activity;

    DraraTixWebTrafficActivityClosure6(DraraTixWebTrafficActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Dismisses the dialog first, then hands the activity code 2 with no extra data.
        DraraTixWebTrafficActivity.access$3100(this.activity, 2, null);
    }
}
