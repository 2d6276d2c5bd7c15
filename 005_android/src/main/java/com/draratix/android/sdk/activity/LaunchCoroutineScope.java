/*
 * Bundles everything a launch needs: presentation controller, request environment, ad unit data,
 * an item list and a scope. It is itself a CoroutineScope running in that scope's context.
 */
package com.draratix.android.sdk.activity;

import java.util.List;

import kotlin.coroutines.CoroutineContext;

import com.draratix.android.sdk.api.data.AdUnitData;
import com.draratix.android.sdk.presentation.DefaultPresentationController;
import com.draratix.android.sdk.utility.NetworkRequestManager;

import kotlinx.coroutines.CoroutineScope;

public final class LaunchCoroutineScope implements CoroutineScope {

    public final DefaultPresentationController presentation;

    public final NetworkRequestManager environment;

    public final AdUnitData data;

    /**
     * Raw List stored as the caller's reference, not a copy, so later changes to that list by the
     * caller are visible here.
     */
    public final List items;

    public final CoroutineScope scope;

    public LaunchCoroutineScope(DefaultPresentationController presentation, NetworkRequestManager environment,
            AdUnitData data, List items, CoroutineScope scope) {
        this.presentation = presentation;
        this.environment = environment;
        this.data = data;
        this.items = items;
        this.scope = scope;
    }

    /**
     * Launching on this object runs under the wrapped scope's Job and dispatcher, so cancelling
     * the wrapped scope also stops those coroutines.
     */
    @Override
    public final CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }
}
