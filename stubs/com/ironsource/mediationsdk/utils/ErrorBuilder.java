// Stand-in for the ironSource mediation SDK's ErrorBuilder (the old SDK is not served): only the
// error the DraraTix adapter builds.
package com.ironsource.mediationsdk.utils;

public class ErrorBuilder {

    /** Code of the error a show fails with when the network has no ad to show. */
    public static final int NO_ADS_TO_SHOW = 1;

    public static IronSourceError buildNoAdsToShowError(String adUnit) {
        return new IronSourceError(NO_ADS_TO_SHOW, adUnit + " Show Fail - No ads to show");
    }
}
