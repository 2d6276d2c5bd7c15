package com.draratix.android.sdk.utility

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.AttributeSet
import android.webkit.URLUtil
import com.draratix.android.R
import com.draratix.android.sdk.banner.DraraTixBannerSize

/**
 * Checks if the [String] is a valid URL
 * @receiver [String] the string
 * @return whether the string is a valid URL
 */
internal fun String.isValidUrl(): Boolean {
    return URLUtil.isValidUrl(this)
}

/**
 * Attempts to open the specified [url]
 * @param context the current context
 * @param url the URL to open
 * @return a [Boolean] indicating whether the URL was able to be opened
 */
internal fun openUrl(context: Context, url: String): Boolean {
    // Parse the URL into an intent
    val intent = Intent.parseUri(url, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Intent.URI_INTENT_SCHEME or Intent.URI_ANDROID_APP_SCHEME else Intent.URI_INTENT_SCHEME).addFlags(
        Intent.FLAG_ACTIVITY_NEW_TASK
    )

    // Only allow the intent to reach activities that can be opened from a browser
    intent.addCategory(Intent.CATEGORY_BROWSABLE)
    // Clearing the component and selector makes the intent resolve by matching, so the BROWSABLE
    // category applies; a component or selector taken from an intent: URI would otherwise pick the
    // target directly.
    intent.component = null
    intent.selector = null

    // Attempt to start the activity for the intent
    return try {
        // Only ActivityNotFoundException becomes false; other exceptions, such as a
        // URISyntaxException from parseUri, reach the caller.
        DraraTixLog.d("Starting Activity for intent $intent")
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        DraraTixLog.d("Unable to start activity for intent $intent")
        false
    }
}

/**
 * Returns a [List] of permissions that the given [Context] has requested

 * @param context the current context
 * @return a list containing the requested permissions the given [Context]
 */
internal fun getRequestedPermissions(context: Context): List<String> =
    context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        .requestedPermissions
        ?.toList()
        ?: listOf()

/**
 * Reads the placement name from the XML attributes.
 * @param context the [Context]
 * @param attrs the XML attributes
 * @return placement name as specified in the XML
 */
internal fun getPlacementName(context: Context, attrs: AttributeSet): String? {
    val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.DraraTixView, 0, 0)
    return typedArray.getString(R.styleable.DraraTixView_draraTixPlacementName).also {
        if (it == null) DraraTixLog.d("DraraTixPlacementName not defined in XML")
    }
}

/**
 * Reads the ad size from the XML attributes.
 *
 * @return the ad size defined in the XML
 */
internal fun getAdSize(context: Context, attrs: AttributeSet): DraraTixBannerSize? {
    val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.DraraTixView, 0, 0)
    // Int.MIN_VALUE is the default that marks the attribute as absent, so it returns null.
    val adSize = typedArray.getInteger(R.styleable.DraraTixView_draraTixAdSize, Int.MIN_VALUE).takeIf {
        it != Int.MIN_VALUE
    } ?: run {
        DraraTixLog.d("DraraTixAdSize not defined in XML")
        return null
    }

    // The XML enum values 0 to 5 map to sizes here; 5 yields a custom size of 0 by 0, and anything
    // else yields null.
    return when (adSize) {
        0 -> DraraTixBannerSize.DraraTixAdSizeShort
        1 -> DraraTixBannerSize.DraraTixAdSizeBanner
        2 -> DraraTixBannerSize.DraraTixAdSizeMediumRectangle
        3 -> DraraTixBannerSize.DraraTixAdSizeLeaderboard
        4 -> DraraTixBannerSize.DraraTixAdSizeSkyScraper
        5 -> DraraTixBannerSize.DraraTixAdSizeCustom(0, 0)
        else -> {
            DraraTixLog.d("Could not determine DraraTixAdSize from attributes")
            null
        }
    }
}
