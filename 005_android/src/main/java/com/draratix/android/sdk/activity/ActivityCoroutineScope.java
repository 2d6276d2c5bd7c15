/*
 * Pairs a presentation controller and its ad unit data with a coroutine scope, and acts as a
 * CoroutineScope itself by borrowing the wrapped scope's context.
 */
package com.draratix.android.sdk.activity;

import kotlin.coroutines.CoroutineContext;

import com.draratix.android.sdk.api.data.AdUnitData;
import com.draratix.android.sdk.presentation.DefaultPresentationController;

import kotlinx.coroutines.CoroutineScope;

public final class ActivityCoroutineScope implements CoroutineScope {

    public final DefaultPresentationController presentation;

    public final AdUnitData data;

    public final CoroutineScope scope;

    public ActivityCoroutineScope(DefaultPresentationController presentation, AdUnitData data, CoroutineScope scope) {
        this.presentation = presentation;
        this.data = data;
        this.scope = scope;
    }

    /**
     * Returning the wrapped scope's context means coroutines launched here share its Job, so
     * cancelling that scope cancels them too.
     */
    @Override
    public final CoroutineContext getCoroutineContext() {
        return scope.getCoroutineContext();
    }
}
