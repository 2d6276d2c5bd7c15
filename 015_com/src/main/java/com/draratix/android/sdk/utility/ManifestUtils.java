package com.draratix.android.sdk.utility;

import android.Manifest;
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
import com.draratix.android.sdk.videoplayer.DraraTixVideoPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ManifestUtils {

    /**
     * List of activities to check if they can handle a given intent.
     */
    private static final List<Class<? extends Activity>> activities =
            Arrays.asList(DraraTixOfferViewerActivity.class,
                    DraraTixRequiredInformationActivity.class,
                    DraraTixNoOffersActivity.class,
                    DraraTixVideoPlayerActivity.class
            );

    /**
     * List of permissions to check against the merged permissions which are in the AndroidManifest of the
     * integrated application.
     */
    private static final List<String> permissions = Arrays.asList(Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET
    );

    /**
     * Checks if activities required by DraraTix SDK have their respective intents resolved by the
     * OS. A toast is shown in debuggable builds and the missing activities are logged in case one
     * or more required activities is not resolvable by the OS.
     *
     * @param context valid Android context object
     */
    public static void checkAndDisplayWarningForMissingActivities(Context context) {
        // Toasts must be shown from the main thread.
        Utils.assertRunningOnMainThread();
        // Leave method if no context
        if (context == null) {
            return;
        }

        // An activity counts as missing when no component resolves an explicit intent for its
        // class, meaning it is not declared in the merged manifest.
        List<String> missingActivities = getMissingActivities(context, activities);
        // Leave method if no activities are missing
        if (missingActivities.isEmpty()) {
            return;
        }

        // The toast is shown only in debuggable builds; release builds just log the list.
        if (isDebuggable(context)) {
            String message = "DraraTix Debug: AndroidManifest.xml missing DraraTix Activities.\n" +
                    "Check logcat for details";

            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
            toast.show();
        }

        logMissingActivities(missingActivities);
    }

    private static boolean isDebuggable(Context context) {
        Utils.assertRunningOnMainThread();
        // Tests the FLAG_DEBUGGABLE bit of the application flags; a null context or info counts as
        // not debuggable.
        return context != null && context.getApplicationInfo() != null
                && (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    private static void logMissingActivities(List<String> missingActivities) {
        Utils.assertRunningOnMainThread();
        StringBuilder sb = new StringBuilder();
        String message = "AndroidManifest permissions for the following required DraraTix activities " +
                "are missing: ";
        sb.append(message);
        for (String missingActivity : missingActivities) {
            sb.append("\n");
            sb.append(missingActivity);
        }
        Log.w("DraraTix", sb.toString());
    }

    private static boolean canHandleIntent(Context context, Intent intent) {
        Utils.assertRunningOnMainThread();
        try {
            return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Checks if permissions required by DraraTix SDK have been added to the AndroidManifest for the
     * host application.
     *
     * @param context valid Android context object
     */
    public static void checkAndDisplayWarningForMissingPermissions(Context context) {
        Utils.assertRunningOnMainThread();
        // Leave method if no context
        if (context == null) {
            return;
        }

        List<String> missingPermissions = getMissingPermissions(context, permissions);

        // Leave method if no permissions are missing
        if (missingPermissions.isEmpty()) {
            return;
        }

        if (isDebuggable(context)) {
            String message = "DraraTix Debug: AndroidManifest.xml missing DraraTix Permissions.\n" +
                    "Check logcat for details";

            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
            toast.show();
        }

        logMissingPermissions(missingPermissions);
    }

    /**
     * Creates a list of the names of activities required by the DraraTix SDK that the OS cannot
     * resolve for the host application.
     *
     * @param context   valid Android context object
     * @param homePermissions list of activities required by the DraraTix SDK
     * @return names of the required activities that cannot handle an intent.
     */
    private static List<String> getMissingActivities(Context context,
                                                     List<Class<? extends Activity>> homePermissions) {
        Utils.assertRunningOnMainThread();
        List<String> missingActivities = new ArrayList<>();

        for (Class<?> permission : homePermissions) {
            Intent intent = new Intent(context, permission);
            if (!canHandleIntent(context, intent)) {
                missingActivities.add(permission.getName());
            }
        }

        return missingActivities;
    }

    private static boolean hasPermission(Context context, String permission) {
        Utils.assertRunningOnMainThread();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // Apps that request no permissions report null here instead of an empty array.
            if (packageInfo.requestedPermissions == null) {
                return false;
            }
            for (String requestedPermission : packageInfo.requestedPermissions) {
                if (requestedPermission.equals(permission)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            DraraTixLog.e(e);
        }
        return false;
    }

    private static void logMissingPermissions(List<String> missingPermissions) {
        Utils.assertRunningOnMainThread();
        StringBuilder sb = new StringBuilder();
        String message = "AndroidManifest permissions for the following required DraraTix permissions " +
                "are missing: ";
        sb.append(message);
        for (String missingPermission : missingPermissions) {
            sb.append("\n");
            sb.append(missingPermission);
        }
        Log.w("DraraTix", sb.toString());
    }

    private static List<String> getMissingPermissions(Context context,
                                                      List<String> homePermissions) {
        Utils.assertRunningOnMainThread();
        List<String> missingPermissions = new ArrayList<>();

        for (String permission : homePermissions) {
            if (!hasPermission(context, permission)) {
                missingPermissions.add(permission);
            }
        }

        return missingPermissions;
    }

}
