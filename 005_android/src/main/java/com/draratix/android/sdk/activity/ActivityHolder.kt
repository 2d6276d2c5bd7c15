package com.draratix.android.sdk.activity

/**
 * Hands the state a screen needs from the presentation that starts it to the activity that the
 * system creates: the starter stores it here before startActivity, the activity reads it in onCreate.
 */
internal object ActivityHolder {
    /** What the required information form reports to and is built from. */
    @JvmStatic
    var requiredInfoPresenter: ViewerScope? = null
}
