// Stand-in for the JS engine library's QuackContext (com.koushikdutta.quack), which is not served:
// only the calls the SDK makes (create, evaluate, getGlobalObject, close). The work is handed to
// Mozilla Rhino. Rhino wants exact argument counts on Java methods and has no ES6 classes, so the
// scripts it runs are written ES5-style.
package com.koushikdutta.quack;

import java.io.Closeable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;

public class QuackContext implements Closeable {
    private static final ContextFactory FACTORY = new ContextFactory() {
        @Override
        protected Context makeContext() {
            Context cx = super.makeContext();
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.setOptimizationLevel(-1);
            WrapFactory wrap = new WrapFactory();
            // Java Strings, numbers and booleans reach the script as its own primitives.
            wrap.setJavaPrimitiveWrap(false);
            cx.setWrapFactory(wrap);
            return cx;
        }
    };

    // The SDK evaluates from several threads and re-enters from callbacks: one reentrant lock.
    final Object lock = new Object();
    final ScriptableObject scope;
    private boolean closed;

    private QuackContext() {
        scope = FACTORY.call(cx -> cx.initStandardObjects());
        scope.put("globalThis", scope, scope);
    }

    public static QuackContext create() {
        return new QuackContext();
    }

    public Object evaluate(String script) {
        synchronized (lock) {
            if (closed) throw new IllegalStateException("QuackContext is closed");
            return FACTORY.call(cx -> JavaScriptObject.toJava(this, cx.evaluateString(scope, script, "script", 1, null)));
        }
    }

    public JavaScriptObject getGlobalObject() {
        return new JavaScriptObject(this, scope);
    }

    Object call(org.mozilla.javascript.ContextAction<Object> action) {
        synchronized (lock) {
            return FACTORY.call(action);
        }
    }

    @Override
    public void close() {
        synchronized (lock) {
            closed = true;
        }
    }
}
