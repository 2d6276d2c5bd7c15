/*
 * Wraps another RequiredInfo and forwards its name and title on each read.
 */
package com.draratix.android.sdk.api.data

class DateInfo(val requiredInfo: RequiredInfo) : RequiredInfo {
    override val name: String get() = requiredInfo.name
    override val title: String get() = requiredInfo.title
}
