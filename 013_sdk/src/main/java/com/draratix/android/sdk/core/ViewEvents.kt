package com.draratix.android.sdk.core

import com.draratix.android.sdk.annotation.RetainMethodSignature

/**
 * The calls an ad's view model makes that leave the ad's own view: share, calendar, picture,
 * toast and outside links.
 */
interface ViewEvents {
    @RetainMethodSignature
    fun openShareSheet(data: String)

    @RetainMethodSignature
    fun createCalendarEvent(data: String)

    @RetainMethodSignature
    fun storePicture(url: String)

    @RetainMethodSignature
    fun showToast(resourceId: Int)

    @RetainMethodSignature
    fun openOutsideApplication(url: String)
}
