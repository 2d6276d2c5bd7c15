package com.draratix.android.sdk.activity;

import com.draratix.android.sdk.utility.DraraTixViewUtilities;

final class DraraTixRequiredInformationActivity$4$2
        implements Runnable
{

    DraraTixRequiredInformationActivity$4$2(DraraTixRequiredInformationActivity$4 anonymousclass4)
    {
        this$1 = anonymousclass4;
    }

    /**
     * Fallback when the background image cannot be used. The slot is still counted, so the form
     * does not stay hidden.
     */
    public final void run()
    {
        this$1.activity.backgroundLayout.setBackgroundColor(DraraTixViewUtilities.getColor(this$1.form.getBackground_alpha(), this$1.form.getBackground_color()));
        this$1.activity.onImageLoaded();
    }

    final DraraTixRequiredInformationActivity$4 this$1;
}
