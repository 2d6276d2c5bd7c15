/*
 * Answers MRAID feature questions. The SMS, phone and calendar checks each build an intent and ask
 * the package manager whether any activity can take it. Picture storage looks for
 * WRITE_EXTERNAL_STORAGE in the manifest permission list, and inline video checks the activity
 * window for hardware acceleration.
 */
package com.draratix.android.sdk.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;

public class MraidDeviceSupportHandler {

    public static boolean isSmsAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("sms:"));
        return deviceCanHandleIntent(context, intent);
    }

    public static boolean isTelAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"));
        return deviceCanHandleIntent(context, intent);
    }

    public static boolean isCalendarAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setType("vnd.android.cursor.item/event");
        return deviceCanHandleIntent(context, intent);
    }

    public static boolean isStorePictureSupported(Context context) {
        try {
            return Utils.getPermissionsListedInAndroidManifest(context)
                    .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } catch (PackageManager.NameNotFoundException e) {
            DraraTixLog.e(e);
            return false;
        }
    }

    public static boolean isInlineVideoAvailable(Activity activity) {
        Window window = activity.getWindow();
        // A null window, or one without the hardware-accelerated flag, gives false.
        return (window != null) && (Utils.bitMaskContainsFlag(window.getAttributes().flags,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED));
    }

    public static boolean deviceCanHandleIntent(Context context, Intent intent) {
        try {
            // A null context or package manager throws NullPointerException, which reads as false,
            // as does an empty match list.
            return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
        } catch (NullPointerException e) {
            return false;
        }
    }


}
