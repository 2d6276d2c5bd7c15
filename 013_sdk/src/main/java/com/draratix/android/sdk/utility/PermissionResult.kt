package com.draratix.android.sdk.utility

/**
 * The state of a permission request
 * @param [permission] The permission requested.
 * @param [granted] Boolean indicated wether permission was granted.
 */
internal data class PermissionResult(
    val permission: String,
    val granted: Boolean
)
