/*
 * Answers web view URL checks by sending events to a view model through its bridge. Navigation and
 * redirect attempts get JSON replies, which are parsed into navigation decisions, while
 * window-open attempts return the reply string unchanged. It also forwards any other event and
 * takes its coroutine context from the scope it was given.
 */
package com.draratix.android.sdk.utility;

import androidx.annotation.WorkerThread;

import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.draratix.android.sdk.presentation.ViewModelBridge;
import com.draratix.android.sdk.presentation.ViewModelEventPublisher;

public final class ViewModelUrlFilter implements ViewModelEventPublisher, UrlFilter, CoroutineScope {

    public final ViewModelBridge viewModel;
    public final CoroutineScope scope;

    public ViewModelUrlFilter(ViewModelBridge viewModel, CoroutineScope scope) {
        this.viewModel = viewModel;
        this.scope = scope;
    }

    @Override
    @WorkerThread
    @NotNull
    public final NavigationDecision onNavigationAttempt(boolean isMainFrame, @NotNull String url) {
        // Sent as [{"url":"...","isMainFrame":true}]; a reply that is not valid JSON or names no
        // known decision becomes an allowed navigation.
        Map data = MapsKt.mapOf(new Pair[]{TuplesKt.to("url", url), TuplesKt.to("isMainFrame", isMainFrame)});
        String serializedDecision = (String)this.viewModel.publishEvent("urlNavigationAttempt", data);

        NavigationDecision parsedDecision = NavigationDecisionParser.parseNavigationDecision(serializedDecision);
        DraraTixLog.d("DefaultURLFilter", "urlNavigationAttempt returned with ".concat(parsedDecision.decision));
        return parsedDecision;
    }

    @Override
    @WorkerThread
    @Nullable
    public final String onWindowOpenAttempt(@NotNull String url) {
        Map data = MapsKt.mapOf(TuplesKt.to("url", url));
        // Returns the view model's reply as it is, possibly null, without parsing it.
        String data1 = (String)this.viewModel.publishEvent("windowOpenAttempt", data);
        return data1;
    }

    @Override
    @WorkerThread
    @NotNull
    public final NavigationDecision onRedirectAttempt(@NotNull String url, @NotNull String mimeType) {
        Map data = MapsKt.mapOf(new Pair[]{TuplesKt.to("url", url), TuplesKt.to("mimeType", mimeType)});
        // The event name differs from the method name: the script sees "shouldRedirectURL" with
        // url and mimeType, and its reply is parsed like a navigation decision.
        String serializedDecision = (String)this.viewModel.publishEvent("shouldRedirectURL", data);

        NavigationDecision parsedDecision = NavigationDecisionParser.parseNavigationDecision(serializedDecision);
        DraraTixLog.d("DefaultURLFilter", "shouldRedirectURL returned with ".concat(parsedDecision.decision));
        return parsedDecision;
    }

    @Override
    @WorkerThread
    @Nullable
    public final Object publishEvent(@NotNull String eventName, @Nullable Map data) {
        return this.viewModel.publishEvent(eventName, data);
    }

    @Override
    @NotNull
    public final CoroutineContext getCoroutineContext() {
        // Coroutines launched on this filter run in the given scope's context and are cancelled
        // along with it.
        return this.scope.getCoroutineContext();
    }

}
