// Stand-in for the ironSource mediation SDK's interstitial smash listener (the old SDK is not
// served): the DraraTix adapter takes it but calls none of its methods.
package com.ironsource.mediationsdk.sdk;

public interface InterstitialSmashListener {
}
