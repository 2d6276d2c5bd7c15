/*
 * Finds the running Application once, when the class loads, by calling
 * ActivityThread.currentApplication through reflection. Any failure is logged and leaves the field
 * null.
 */
package com.draratix.android.sdk;

import android.app.Application;
import android.content.Context;

import com.draratix.android.sdk.utility.DraraTixLog;

public class AppHolder {
    private static Application application;

    static {
        try {
            application = (Application) Class.forName("android.app.ActivityThread").getDeclaredMethod("currentApplication", new Class[0]).invoke(null, new Object[0]);
        } catch (Throwable e) {
            DraraTixLog.e("Error getting Application context with error message: " + e.getMessage());
            application = null;
        }
    }

    protected static Context getContext() {
        // Returns null instead of throwing when the reflective lookup failed.
        return application == null ? null : application.getApplicationContext();
    }
}
