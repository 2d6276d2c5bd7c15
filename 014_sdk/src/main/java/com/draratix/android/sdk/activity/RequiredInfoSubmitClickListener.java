/*
 * Passes a tap on the submit button to the activity's static submitForm, along with the list given
 * at construction.
 */
package com.draratix.android.sdk.activity;

import android.view.View;

import java.util.List;

final class RequiredInfoSubmitClickListener
implements View.OnClickListener {
    final List list;
    final DraraTixRequiredInformationActivity activity;

    RequiredInfoSubmitClickListener(DraraTixRequiredInformationActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    public final void onClick(View arg0) {
        DraraTixRequiredInformationActivity.submitForm(this.activity, this.list);
    }
}
