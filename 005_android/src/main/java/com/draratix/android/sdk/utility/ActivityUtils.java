/*
 * Launches an activity from a URI string and reports whether one was found; it also checks whether
 * the platform is below API 28.
 */
package com.draratix.android.sdk.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.net.URISyntaxException;

import org.jetbrains.annotations.NotNull;

public abstract class ActivityUtils {
    public static final boolean startActivityForUri(@NotNull Context context, @NotNull String uri) throws URISyntaxException {
        // Flag 1 parses intent: URIs, and flag 3 adds android-app: URIs on API 23 and above.
        int parseFlags = Build.VERSION.SDK_INT >= 23 ? 3 : 1;
        Intent intent = Intent.parseUri(uri, parseFlags);

        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing the component and selector means the intent resolves only through its action,
        // data and categories, including the browsable category added above.
        intent.setComponent(null);
        intent.setSelector(null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        boolean started;
        try {
            DraraTixLog.d("Utils", "Starting Activity for intent " + intent);
            context.startActivity(intent);
            started = true;
        } catch (ActivityNotFoundException e) {
            DraraTixLog.d("Utils", "Unable to start activity for intent " + intent);
            started = false;
        }

        return started;
    }

    public static final boolean isLegacyAndroid() {
        return Build.VERSION.SDK_INT < 28;
    }

}
