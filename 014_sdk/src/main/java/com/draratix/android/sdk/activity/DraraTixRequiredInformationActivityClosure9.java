package com.draratix.android.sdk.activity;

import android.view.View;

import java.util.List;

/**
 * Click handler that passes its captured list to the activity.
 */
final class DraraTixRequiredInformationActivityClosure9
implements View.OnClickListener {
    final List list;
    final DraraTixRequiredInformationActivity activity;

    DraraTixRequiredInformationActivityClosure9(DraraTixRequiredInformationActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    public final void onClick(View arg0) {
        DraraTixRequiredInformationActivity.submitForm(this.activity, this.list);
    }
}
