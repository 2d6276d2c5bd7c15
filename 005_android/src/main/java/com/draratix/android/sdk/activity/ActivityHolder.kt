package com.draratix.android.sdk.activity

import android.app.Activity
import com.draratix.android.sdk.core.ApplicationModuleDelegate

/**
 * Hands the state a screen needs from the presentation that starts it to the activity that the
 * system creates: the starter stores it here before startActivity, the activity reads it in onCreate.
 */
internal object ActivityHolder {
    /** The full-screen ad the offer viewer shows: its ad, listener and view-model connections. */
    @JvmStatic
    var presentation: ApplicationModuleDelegate? = null

    /** The activity currently showing an ad. */
    @JvmStatic
    var activity: Activity? = null

    /** The offer viewer showing the ad. */
    @JvmStatic
    var offerViewer: Activity? = null

    /** What the required information form reports to and is built from. */
    @JvmStatic
    var requiredInfoPresenter: ImageCacheLaunchParams? = null

    /** What the no-offers screen reports to and is built from. */
    @JvmStatic
    var noOffersPresenter: ActivityResultParams? = null
}
