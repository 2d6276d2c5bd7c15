// Stand-in for the Open Measurement SDK's AdSession (com.iab.omid.library.<x>.adsession), which is not
// served: only the members the SDK calls. A measurement session: it records its ad view and whether it runs.
package com.iab.omid.library.jungroup.adsession;

import android.view.View;

public final class AdSession {
    final AdSessionConfiguration configuration;
    final AdSessionContext context;
    View adView;
    boolean started;
    boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (configuration == null || context == null) throw new IllegalArgumentException("Configuration and context are required");
        return new AdSession(configuration, context);
    }

    public void registerAdView(View adView) {
        if (!finished) this.adView = adView;
    }

    public void start() {
        if (!finished) started = true;
    }

    public void finish() {
        started = false;
        finished = true;
        adView = null;
    }
}
