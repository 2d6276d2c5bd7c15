/*
 * Mixes a boolean into a running hash by adding its hash code to h and then multiplying by p.
 */
package com.draratix.android.sdk.webview;

public abstract class HashCombiner {
    public static int combineHash(boolean value, int h, int p) {
        // Boolean.hashCode gives 1231 for true, so combineHash(true, 0, 31) = 38161.
        return (h + Boolean.hashCode(value)) * p;
    }
}
