/*
 * Holds a shared key string and Android API level numbers, with Lollipop (21) as the minimum
 * supported level.
 */
package com.draratix.android.sdk.utility;

/**
 * Simple constants class, including version code integers.
 */
public final class DraraTixConstants {
    public static final String VIEWING_ID_KEY = "draratix_viewing_id_key";
    public static final class VERSION_CODES {
        public static final int MINIMUM_SUPPORTED_VERSION = android.os.Build.VERSION_CODES.LOLLIPOP;
        public static final int LOLLIPOP = 21;
    }
}
