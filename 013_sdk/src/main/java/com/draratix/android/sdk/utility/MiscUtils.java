/*
 * Final class with no members, exposing one shared static INSTANCE.
 */
package com.draratix.android.sdk.utility;

public final class MiscUtils {
    public static final MiscUtils INSTANCE = new MiscUtils();
}
