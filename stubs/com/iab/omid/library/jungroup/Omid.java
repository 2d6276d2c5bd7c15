// Stand-in for the Open Measurement SDK's Omid entry point (com.iab.omid.library.<x>), which is
// not served: only the calls the SDK makes. Measurement is a device service; this plain stand-in
// only records that it was activated.
package com.iab.omid.library.jungroup;

import android.content.Context;

public final class Omid {
    private static volatile boolean active;

    private Omid() {}

    public static void activate(Context context) {
        if (context == null) throw new IllegalArgumentException("Application Context cannot be null");
        active = true;
    }
}
