// Stand-in for the JS engine library's JavaScriptObject (com.koushikdutta.quack): only the calls
// the SDK makes (set). Backed by a Rhino object of the QuackContext stand-in.
package com.koushikdutta.quack;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public class JavaScriptObject {
    private final QuackContext quackContext;
    private final Scriptable object;

    JavaScriptObject(QuackContext quackContext, Scriptable object) {
        this.quackContext = quackContext;
        this.object = object;
    }

    /** Sets a property; null removes it. */
    public void set(String key, Object value) {
        quackContext.call(cx -> {
            if (value == null) {
                ScriptableObject.deleteProperty(object, key);
            } else {
                ScriptableObject.putProperty(object, key, Context.javaToJS(value, quackContext.scope));
            }
            return null;
        });
    }


    static Object toJava(QuackContext quackContext, Object value) {
        if (value == null || value instanceof Undefined || value == Scriptable.NOT_FOUND) return null;
        if (value instanceof Wrapper) return ((Wrapper) value).unwrap();
        if (value instanceof CharSequence) return value.toString();
        if (value instanceof Scriptable) return new JavaScriptObject(quackContext, (Scriptable) value);
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(quackContext.call(cx -> Context.toString(object)));
    }
}
