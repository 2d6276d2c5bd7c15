package com.draratix.android.sdk.om;

import com.iab.omid.library.jungroup.adsession.AdEvents;
import com.iab.omid.library.jungroup.adsession.AdSession;
import com.iab.omid.library.jungroup.adsession.Partner;

/**
 * Holds an Open Measurement Partner together with an AdSession and AdEvents instance.
 *
 * partner: The OM partner.
 * adSession: An AdSession instance.
 * adEvents: An AdEvents instance.
 */
public final class OmAdEventsHolder {
    public final Partner partner;
    /**
     * Both session fields start null and are filled in after construction, so callers must check
     * them before use.
     */
    public AdSession adSession;
    public AdEvents adEvents;

    public OmAdEventsHolder(Partner partner) {
        // The partner is fixed for the holder's lifetime while the session and events may be
        // replaced.
        this.partner = partner;
    }
}
