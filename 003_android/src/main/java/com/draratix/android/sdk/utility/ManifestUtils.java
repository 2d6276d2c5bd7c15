/*
 * Checks at runtime that the host app's manifest declares a fixed set of SDK activities and
 * requested permissions. Both public checks follow the same path: return early on a null context,
 * collect the missing names, show a long toast only in debuggable builds, then always log the list
 * as one warning. All methods assert the main thread, because of the toast and the package manager
 * queries.
 */
package com.draratix.android.sdk.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.draratix.android.sdk.activity.DraraTixNoOffersActivity;
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity;
import com.draratix.android.sdk.activity.DraraTixVideoPlayerActivity;
import com.draratix.android.sdk.activity.DraraTixWebTrafficActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Static class for AndroidManifest.xml related util methods.
 */
public class ManifestUtils {

    /**
     * The five activities that must resolve through the app's own package for the SDK screens to
     * launch.
     */
    private static final List<Class<? extends Activity>> activityClasses;

    static {
        activityClasses = new ArrayList<Class<? extends Activity>>(5);
        activityClasses.add(DraraTixOfferViewerActivity.class);
        activityClasses.add(DraraTixRequiredInformationActivity.class);
        activityClasses.add(DraraTixNoOffersActivity.class);
        activityClasses.add(DraraTixWebTrafficActivity.class);
        activityClasses.add(DraraTixVideoPlayerActivity.class);
    }

    /**
     * Permission names compared by exact string against the manifest's requested permissions.
     */
    private static final List<String> permissionNames;

    static {
        permissionNames = new ArrayList<String>();
        permissionNames.add("android.permission.ACCESS_NETWORK_STATE");
        permissionNames.add("android.permission.INTERNET");
        permissionNames.add("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Check AndroidManifest.xml for presence of other DraraTix Activities.
     * @param context App context.
     */
    public static void checkAndDisplayWarningForMissingActivities(final Context context) {
        Utils.assertRunningOnMainThread();
        if (context == null) {
            return;
        }

        // An empty result means every activity resolved, and then neither the toast nor the log
        // appears.
        List<String> missingActivities = getMissingActivities(context, activityClasses);

        if (missingActivities.isEmpty()) {
            return;
        }

        // FLAG_DEBUGGABLE decides whether the toast is shown, so release builds only write to
        // logcat.
        if (isDebugBuild(context)) {
            Toast missingActivitiesToast = Toast.makeText(
                context,
                "DraraTix Debug: AndroidManifest.xml missing DraraTix Activities.\nCheck logcat for details",
                Toast.LENGTH_LONG
            );
            missingActivitiesToast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
            missingActivitiesToast.show();
        }

        logMissingActivities(missingActivities);
    }

    private static List<String> getMissingActivities(
        final Context context,
        final List<Class<? extends Activity>> activityClasses
    ) {
        Utils.assertRunningOnMainThread();
        ArrayList<String> missing = new ArrayList<String>();

        for (Class<? extends Activity> activityClass : activityClasses) {
            // Each check uses an explicit Intent for that class; it only resolves when the
            // activity is declared in the manifest, so an empty query result marks it missing.
            if (!isActivityAvailable(context, new Intent(context, activityClass))) {
                missing.add(activityClass.getName());
            }
        }
        return missing;
    }

    private static boolean isDebugBuild(final Context context) {
        Utils.assertRunningOnMainThread();
        if (context == null || context.getApplicationInfo() == null) {
            return false;
        }

        // Masks the application flags: a nonzero result from the bitwise AND means the debuggable
        // bit is set.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    private static void logMissingActivities(final List<String> missingActivities) {
        Utils.assertRunningOnMainThread();
        StringBuilder sb = new StringBuilder(
            "AndroidManifest permissions for the following required DraraTix activities are missing: "
        );
        for (String className : missingActivities) {
            sb.append("\n").append(className);
        }
        Log.w("DraraTix", sb.toString());
    }

    private static boolean isActivityAvailable(final Context context, final Intent intent) {
        Utils.assertRunningOnMainThread();
        // A NullPointerException, for example from a missing package manager, is treated as "not
        // available", so that activity is reported as missing rather than crashing the check.
        try {
            return !context
                .getPackageManager()
                .queryIntentActivities(intent,
                    0)
                .isEmpty();
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Check AndroidManifest.xml for presence of DraraTix permissions.
     * @param context App context.
     */
    public static void checkAndDisplayWarningForMissingPermissions(final Context context) {
        Utils.assertRunningOnMainThread();
        if (context == null) {
            return;
        }

        List<String> missingPermissions = getMissingPermissions(context, permissionNames);

        if (missingPermissions.isEmpty()) {
            return;
        }

        if (isDebugBuild(context)) {
            Toast missingPermissionsToast = Toast.makeText(
                context,
                "DraraTix Debug: AndroidManifest.xml missing DraraTix Permissions.\n"
                    + "Check logcat for details",
                Toast.LENGTH_LONG
            );
            missingPermissionsToast.setGravity(
                Gravity.FILL_HORIZONTAL,
                0,
                0
            );
            missingPermissionsToast.show();
        }

        logMissingPermissions(missingPermissions);
    }

    private static List<String> getMissingPermissions(
        final Context context, final List<String> permissionNames
    ) {

        Utils.assertRunningOnMainThread();
        ArrayList<String> missing = new ArrayList<String>();

        for (String permissionName : permissionNames) {
            if (!hasPermission(context, permissionName)) {
                missing.add(permissionName);
            }
        }
        return missing;
    }

    private static boolean hasPermission(final Context context, final String permissionName) {
        Utils.assertRunningOnMainThread();
        try {
            // GET_PERMISSIONS fills requestedPermissions, which lists the permissions the manifest
            // declares, not whether they were granted at runtime.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(), PackageManager.GET_PERMISSIONS
            );

            // The array is null when the manifest requests no permissions; then every name falls
            // through to false.
            if (packageInfo.requestedPermissions != null) {
                for (String p : packageInfo.requestedPermissions) {
                    if (p.equals(permissionName)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package's own name cannot be found, the error is logged and the permission
            // counts as missing.
            DraraTixLog.e(e);
        }
        return false;
    }

    private static void logMissingPermissions(final List<String> missingPermissions) {
        Utils.assertRunningOnMainThread();
        StringBuilder sb = new StringBuilder(
            "AndroidManifest permissions for the following required DraraTix permissions are missing: "
        );
        for (String permissionName : missingPermissions) {
            sb.append("\n").append(permissionName);
        }
        Log.w("DraraTix", sb.toString());
    }

}
