package com.draratix.android.sdk.utility

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Build
import java.net.URISyntaxException

internal object ActivityUtils {

    /**
     * Utility function to determine if a device is running a version of Android that is
     * older than P
     */
    fun isBelowAndroidP() = Build.VERSION.SDK_INT < Build.VERSION_CODES.P

    /**
     * Parse the url as an intent and start the activity that handles it
     * @param context
     * @param url the url to open
     * @return whether or not an activity could be started for the url
     */
    fun openExternalUrl(context: Context, url: String): Boolean {
        // URI_ANDROID_APP_SCHEME is only passed from API 23 up; older versions parse just the
        // intent: scheme.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent.URI_INTENT_SCHEME or Intent.URI_ANDROID_APP_SCHEME
        } else {
            Intent.URI_INTENT_SCHEME
        }

        val intent = try {
            Intent.parseUri(url, flags)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } catch (e: URISyntaxException) {
            DraraTixLog.d("Utils", "Unable to parse url $url")
            return false
        }
        // Clearing component and selector leaves only the action, data and categories to pick the
        // activity, so a parsed url cannot name a target class directly.
        intent.component = null
        intent.selector = null
        return try {
            DraraTixLog.d("Utils", "Starting Activity for intent $intent")
            // NEW_TASK lets this start from a non-activity context.
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            DraraTixLog.d("Utils", "Unable to start activity for intent $intent")
            false
        }
    }

}
