/*
 * Turns each browser notification into a named event published through the ViewModelBridge. Most
 * events carry no payload. Permission responses and captured images are packed into maps. Scope
 * attachment and destroy are passed straight to the bridge, so this connector keeps no state of
 * its own besides the bridge.
 */
package com.draratix.android.sdk.overlay;

import com.draratix.android.sdk.presentation.ViewModelBridge;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.PermissionResult;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONException;
import org.json.JSONObject;

public final class BrowserSharedConnector implements BrowserConnector {
    public final ViewModelBridge presenter;

    public BrowserSharedConnector(ViewModelBridge presenter) {
        this.presenter = presenter;
    }

    @Override
    public final String getUrl() {
        // Returns the bridge's view-model name rather than a web address.
        return presenter.viewModelName;
    }

    @Override
    public final void notifyClose() {
        presenter.publishEvent("onClose", null);
    }

    @Override
    public final void notifyBrowserReady() {
        presenter.publishEvent("onBrowserReady", null);
    }

    @Override
    public final void permissionResponse(ArrayList permissions, int id) {
        DraraTixLog.d("BrowserSharedConnector", "permissionResponse - " + id);
        // The list is pre-sized to the permission count, because the argument is always a
        // collection.
        ArrayList results = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(permissions, 10));
        int index = 0;
        int size = permissions.size();
        while (index < size) {
            // Each element must be a PermissionResult; any other element throws ClassCastException
            // and stops the loop.
            PermissionResult permission = (PermissionResult) permissions.get(index);
            index++;
            JSONObject object;
            try {
                object = new JSONObject().put("permission", permission.getPermission()).put("granted", permission.getGranted());
            } catch (JSONException e) {
                // The JSONException is rethrown unchecked, so one bad entry aborts the whole
                // response and no event is published.
                throw new IllegalStateException(e);
            }
            results.add(object);
        }
        Pair permissionsPair = TuplesKt.to("permissions", results);
        Pair idPair = TuplesKt.to("permissionId", id);
        // For two results and id 7 the payload is {permissions: [{permission, granted},
        // {permission, granted}], permissionId: 7}.
        presenter.publishEvent("permissionResponse", MapsKt.mapOf(new Pair[]{permissionsPair, idPair}));
    }

    @Override
    public final void notifyNavigateBack() {
        presenter.publishEvent("onNavigateBackPressed", null);
    }

    @Override
    public final void notifyNavigateForward() {
        presenter.publishEvent("onNavigateForwardPressed", null);
    }

    @Override
    public final void notifyBackPressed() {
        presenter.publishEvent("onBackButtonPressed", null);
    }

    @Override
    public final void notifyShare() {
        presenter.publishEvent("onSharePressed", null);
    }

    @Override
    public final void attachScope(Object coroutineScope) {
        // The argument must be a CoroutineScope; anything else makes the cast throw.
        presenter.setPresenter2((CoroutineScope) coroutineScope);
    }

    @Override
    public final void destroy() {
        presenter.destroy();
    }

    @Override
    public final void imageCaptured(String imagePath) {
        if (imagePath == null) {
            // A null path is published as an empty string, so the payload always holds a url
            // value.
            imagePath = "";
        }
        presenter.publishEvent("imageCaptured", MapsKt.mapOf(TuplesKt.to("url", imagePath)));
    }
}
