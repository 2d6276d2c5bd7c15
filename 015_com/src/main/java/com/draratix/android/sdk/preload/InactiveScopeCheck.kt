package com.draratix.android.sdk.preload

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Returns true once [scope] is no longer active.
 */
internal class InactiveScopeCheck(private val scope: CoroutineScope) : () -> Boolean {

    override fun invoke(): Boolean {
        // Becomes true once the scope's job is cancelled or completes, and never reverts.
        return !scope.isActive
    }
}
