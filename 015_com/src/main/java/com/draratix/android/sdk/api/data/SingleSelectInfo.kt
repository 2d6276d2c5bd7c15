package com.draratix.android.sdk.api.data

/**
 * Values keep their JSON order. An empty list means the JSON had no Values array.
 */
class SingleSelectInfo(private val requiredInfo: RequiredInfo,
                       val values: List<SelectOption>) : RequiredInfo {

    override val name: String
        get() = requiredInfo.name
    override val title: String
        get() = requiredInfo.title
}
