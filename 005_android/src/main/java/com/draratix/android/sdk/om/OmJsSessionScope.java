package com.draratix.android.sdk.om;

import com.draratix.android.sdk.network.NetworkClient;
import com.iab.omid.library.jungroup.adsession.Partner;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

/**
 * A CoroutineScope that delegates to the given scope and holds an Open Measurement JS ad session.
 * partner: An open measurement Partner.
 * scope: The CoroutineScope whose context is used.
 * jsSession: An OpenMeasurementJsAdSession.
 */
public final class OmJsSessionScope implements CoroutineScope {
    public final Partner partner;
    public final CoroutineScope scope;
    /**
     * Never assigned by the constructor, so this stays null until set from outside.
     */
    public OpenMeasurementJsAdSession jsSession;

    /**
     * Only partner and scope are stored; the network client and main dispatcher arguments are not
     * kept.
     */
    public OmJsSessionScope(Partner partner, NetworkClient clientFactory, CoroutineScope scope, CoroutineDispatcher mainDispatcher) {
        this.partner = partner;
        this.scope = scope;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        // Launching in this scope runs in the wrapped scope's context, so cancelling that scope
        // cancels work started here too.
        return scope.getCoroutineContext();
    }
}
