package com.draratix.android.sdk.api.data

/**
 * Label is the text shown to the user and value is the answer submitted. Both are required by the
 * parser.
 */
class SelectOption(val label: String, val value: String)
