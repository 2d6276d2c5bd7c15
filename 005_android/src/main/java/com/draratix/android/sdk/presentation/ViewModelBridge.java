/*
 * Connects a native view model to its counterpart in the script engine, which it addresses by
 * name. Events and property reads become script strings that are evaluated for a result.
 * Presenters are first registered as engine globals under generated names and then handed to the
 * script view model. The generated name is kept so that destroy can clear that global before
 * invoking the optional destroy callback. The presentation id is the view model name, so changing
 * it points every later script at another view model.
 */
package com.draratix.android.sdk.presentation;

import androidx.annotation.WorkerThread;

import com.draratix.android.sdk.core.js.JavaScriptEngine;
import com.draratix.android.sdk.webview.NativeObject;
import com.koushikdutta.quack.JavaScriptObject;
import com.koushikdutta.quack.QuackContext;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ViewModelBridge implements ViewModelEventPublisher, PresentationController {
    public final JavaScriptEngine jsEngine;
    /**
     * Empty until a presenter is set, and afterwards it holds only the most recently registered
     * global name.
     */
    public String presenterName;
    public String viewModelName;
    /**
     * Name of a script function, possibly null, that destroy calls with the view model name.
     */
    public final String onDestroyCallback;

    public ViewModelBridge(JavaScriptEngine jsScriptEngine, String viewModelName, String onDestroyCallback) {
        this.jsEngine = jsScriptEngine;
        this.viewModelName = viewModelName;
        this.onDestroyCallback = onDestroyCallback;
        this.presenterName = "";
    }

    @Override
    @WorkerThread
    @Nullable
    public final Object publishEvent(@NotNull String eventName, @Nullable Map data) {
        // Null data sends an empty argument list, e.g. ViewModelController.publishEvent('name',
        // 'event', []);.
        String params = "[]";
        if (data != null) {
            // drop entries without a value
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            for (Map.Entry entry : (Set<Map.Entry>) data.entrySet()) {
                if (entry.getValue() != null) {
                    linkedHashMap.put(entry.getKey(), entry.getValue());
                }
            }
            // For example, {url: "a", extra: null} becomes {url: "a"}, which is then sent as the
            // one-element array [{"url":"a"}].
            data = linkedHashMap;
        }

        if (data != null) {
            params = new JSONArray().put(new JSONObject(data)).toString();
        }

        // Returns whatever the engine yields for the call, so callers cast the script's reply
        // themselves.
        return this.jsEngine.evaluateScriptForResponse(
            new StringBuilder()
                .append("ViewModelController.publishEvent('")
                .append(viewModelName).append("', '")
                .append(eventName).append("', ")
                .append(params).append(");")
                .toString()
        );
    }

    @WorkerThread
    @Nullable
    public final Object evaluateProperty(@NotNull String propertyName) {

        // The property name is appended after a dot, so "title" reads
        // ViewModelController.getViewModel('name').title;.
        return this.jsEngine.evaluateScriptForResponse(
            new StringBuilder()
                .append("ViewModelController.getViewModel('")
                .append(viewModelName)
                .append("').")
                .append(propertyName)
                .append(';')
                .toString()
        );
    }

    @WorkerThread
    public final void setPresenter2(@NotNull final CoroutineScope presenter) {

        // The global name is a fixed prefix plus the object's hash code, and the global must be
        // registered before the script below refers to it by that name.
        this.presenterName = "DraraTixNative" + presenter.hashCode();
        this.jsEngine.setGlobalObject(this.presenterName, presenter);
        this.jsEngine.evaluateScriptForResponse(
            "ViewModelController.getViewModel('" + this.viewModelName + "').setPresenter(" + this.presenterName + ");"
        );
    }

    @WorkerThread
    public final void setWebViewPresenter2(@NotNull final Object presenter) {

        this.presenterName = "DraraTixNative" + presenter.hashCode();
        this.jsEngine.setGlobalObject(this.presenterName, presenter);
        this.jsEngine.evaluateScriptForResponse(
            "ViewModelController.getViewModel('" + this.viewModelName + "').setWebViewPresenter(" + this.presenterName + ");"
        );
    }

    // PresentationController: the view model's presenter is its scope, its web view presenter the
    // web view's native object, and its id the view model's name.
    @Override
    public final void attachScope(@NotNull CoroutineScope scope) {
        setPresenter2(scope);
    }

    @Override
    public final void publishNativeObject(@NotNull NativeObject nativeObject) {
        setWebViewPresenter2(nativeObject);
    }

    @Override
    public final void evaluateJavascript(@NotNull String script) {
        // Unlike the other calls, this uses evaluate and discards any result.
        this.jsEngine.evaluate(script);
    }

    @Override
    public final String getPresentationId() {
        return this.viewModelName;
    }

    @Override
    public final void setPresentationId(String id) {
        // Later events, property reads and destroy address the view model under this new name.
        this.viewModelName = id;
    }

    @Override
    @WorkerThread
    public final void destroy() {
        // remove the exposed presenter from the script's global object
        QuackContext quackContext = this.jsEngine.getQuackContext();
        JavaScriptObject globalObject;
        // If there is no context or no global object, the clearing step is skipped, but the
        // callback below still runs.
        if (quackContext != null && (globalObject = quackContext.getGlobalObject()) != null) {
            globalObject.set(this.presenterName, null);
        }
        if (this.onDestroyCallback != null) {
            this.jsEngine.evaluateScriptForResponse(this.onDestroyCallback + "('" + this.viewModelName + "');");
        }
    }

}
