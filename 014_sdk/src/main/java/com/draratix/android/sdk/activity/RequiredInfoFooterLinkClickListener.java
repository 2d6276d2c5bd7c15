/*
 * A tap on the footer link opens the footer's URL through the activity's static openUrlInWebView.
 */
package com.draratix.android.sdk.activity;

import android.view.View;

import com.draratix.android.sdk.api.data.prequal.Footer;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

final class RequiredInfoFooterLinkClickListener
implements View.OnClickListener {
    final Footer footer;
    final DraraTixRequiredInformationActivity activity;

    RequiredInfoFooterLinkClickListener(DraraTixRequiredInformationActivity activity, Footer footer) {
        this.activity = activity;
        this.footer = footer;
    }

    public final void onClick(View v) {
        // A URL that fails Utils.isValidUrl opens nothing and is only logged as an error.
        if (Utils.isValidUrl(this.footer.url)) {
            DraraTixRequiredInformationActivity.openUrlInWebView(this.activity, this.footer.url);
            return;
        }
        DraraTixLog.e("Footer url is invalid.");
    }
}
