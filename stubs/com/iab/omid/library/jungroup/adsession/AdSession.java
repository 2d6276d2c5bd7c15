// Stand-in for the Open Measurement SDK's AdSession (com.iab.omid.library.<x>.adsession), which is not
// served: only the members the SDK calls. A measurement session: it records its ad view and whether it runs.
package com.iab.omid.library.jungroup.adsession;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class AdSession {
    final AdSessionConfiguration configuration;
    final AdSessionContext context;
    View adView;
    boolean started;
    boolean finished;
    final List<View> obstructions = new ArrayList<>();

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

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (view == null || purpose == null) throw new IllegalArgumentException("Obstruction view and purpose are required");
        if (!finished && !obstructions.contains(view)) obstructions.add(view);
    }

    public void removeFriendlyObstruction(View view) {
        if (view == null) throw new IllegalArgumentException("Obstruction view is required");
        obstructions.remove(view);
    }

    public void removeAllFriendlyObstructions() {
        obstructions.clear();
    }
}
