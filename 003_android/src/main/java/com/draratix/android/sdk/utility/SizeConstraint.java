/*
 * Holds a fixed width and height limit, created through a factory that asserts it runs on the main
 * thread.
 */
package com.draratix.android.sdk.utility;

public class SizeConstraint {
    public final int width;
    public final int height;

    public static SizeConstraint forWidth(int w) {
        Utils.assertRunningOnMainThread();
        // Integer.MAX_VALUE leaves height unbounded, so only the given width constrains size.
        return new SizeConstraint(w, Integer.MAX_VALUE);
    }

    private SizeConstraint(int w, int h) {
        width = w;
        height = h;
    }
}
