// Stand-in for the ironSource mediation SDK's logger manager (the old SDK is not served): one
// shared logger that writes to the Android log; level 3 and above are errors.
package com.ironsource.mediationsdk.logger;

import android.util.Log;

public class IronSourceLoggerManager extends IronSourceLogger {

    private static final IronSourceLoggerManager INSTANCE = new IronSourceLoggerManager();

    public static IronSourceLoggerManager getLogger() {
        return INSTANCE;
    }

    @Override
    public void log(IronSourceTag tag, String message, int level) {
        String logTag = "IronSource " + tag;
        if (level >= 3) {
            Log.e(logTag, message);
        } else {
            Log.d(logTag, message);
        }
    }
}
