// Stand-in for the Open Measurement SDK's AdEvents (com.iab.omid.library.<x>.adsession), which is not
// served: only the members the SDK calls. Records the loaded and impression events of a running session.
package com.iab.omid.library.jungroup.adsession;

public final class AdEvents {
    private final AdSession adSession;
    private boolean loaded;
    private boolean impression;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        if (adSession == null) throw new IllegalArgumentException("AdSession is null");
        return new AdEvents(adSession);
    }

    public void impressionOccurred() {
        if (!adSession.started || adSession.finished) throw new IllegalStateException("AdSession is not started");
        impression = true;
    }

    public void loaded() {
        if (!adSession.started || adSession.finished) throw new IllegalStateException("AdSession is not started");
        loaded = true;
    }
}
