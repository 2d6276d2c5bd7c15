package com.draratix.android.sdk.utility;

import android.os.Build;

/**
 * A collection of constants used by the SDK.
 */
public final class DraraTixConstants {

    /**
     * Key strings; any code that reads these values must use exactly the same text.
     */
    public static final String OFFER_KEY = "&%&hyprmx_offerkey()*";
    public static final String VIEWING_ID_KEY = "draratix_viewing_id_key";

    /**
     * Severity levels sent with client error reports; the thread pool sends level 4.
     */
    public static final int SEVERITY_1 = 1;
    public static final int SEVERITY_2 = 2;
    public static final int SEVERITY_3 = 3;
    public static final int SEVERITY_4 = 4;
    public static final int SEVERITY_5 = 5;

    /**
     * Version codes for supporting DraraTix functionality.
     */
    public static final class VERSION_CODES {
        /**
         * Literal API level 19, the lowest level the SDK supports.
         */
        public static final int MINIMUM_SUPPORTED_VERSION = 19; //KITKAT
        public static final int LOLLIPOP = Build.VERSION_CODES.LOLLIPOP;
    }
}
