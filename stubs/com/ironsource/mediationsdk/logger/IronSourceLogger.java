// Stand-in for the ironSource mediation SDK's logger type (the old SDK is not served): the tags
// the DraraTix adapter logs under and the one log call it makes.
package com.ironsource.mediationsdk.logger;

public abstract class IronSourceLogger {

    public enum IronSourceTag {
        INTERNAL,
        NATIVE
    }

    public abstract void log(IronSourceTag tag, String message, int level);
}
