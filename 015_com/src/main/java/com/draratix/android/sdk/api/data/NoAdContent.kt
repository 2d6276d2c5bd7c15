package com.draratix.android.sdk.api.data

/**
 * Built by UiComponentsParser, which falls back to title size 18 and color "#282828" when fields
 * are missing.
 */
class NoAdContent(val title: String, val titleColor: String, val titleSize: Int)
