package com.draratix.android.sdk.banner

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/**
 * Holds responsibility for keeping a [CoroutineScope] tied to the banner view lifecycle.
 */
internal class BannerCoroutineScope(private val parentScope: CoroutineScope): ScopeOwner, CoroutineScope {

    /**
     * Must be assigned before any read, or an UninitializedPropertyAccessException is thrown.
     */
    lateinit var job: Job

    /**
     * Reuses the parent's context, so cancelling the parent also cancels work in this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = parentScope.coroutineContext
}
