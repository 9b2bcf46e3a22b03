/*
 * Wraps the exports of a loaded tracking module so Java code can call its `track` and `trackMedia`
 * functions and read its `settings` values. The constructor checks the module's exports and fails
 * with ScriptException if either function is absent or not a function. `execute` and
 * `executeAsync` both go through `invoke`, which turns a Java parameter map into a JavaScript
 * object and calls the function on the loader's Rhino context. It then turns the returned object
 * back into a key-sorted map of strings. `getProperty` reads single values from `settings` with
 * the same string conversion.
 */
package com.garlavo.android.tracking.js;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.UniqueTag;

/**
 * The script is dynamically loaded tracking logic. The loaded module is expected to export
 * {@code settings}, a {@code track} function and a {@code trackMedia} function.
 */
public class Script {

    /**
     * Exports object of the loaded module; it serves as the lookup source in the constructor and
     * as both scope and `this` for every function call.
     */
    private final Scriptable scope;
    /**
     * Null when the module has no `settings`, in which case `getProperty` always returns null.
     */
    private final Scriptable settings;
    private final Function track;
    private final Function trackMedia;
    private final ScriptLoader loader;

    /**
     * Runs field lookups in a fixed order (settings, track, trackMedia), so the first failing
     * check decides which ScriptException message is thrown.
     */
    Script(ScriptLoader loader, Object raw) {
        this.loader = loader;

        if (!(raw instanceof Scriptable)) {
            throw new ScriptException("Raw object should be an instance of Scriptable.");
        }
        scope = (Scriptable) raw;

        // get the settings
        Object st = scope.get("settings", scope);
        if (st != null) {
            if (st instanceof Scriptable) {
                settings = (Scriptable) st;
            } else {
                throw new ScriptException("settings should be an instance of Scriptable.");
            }
        } else {
            settings = null;
        }

        // get the track function
        Object tk = scope.get("track", scope);
        if (tk != null) {
            if (tk instanceof Function) {
                track = (Function) tk;
            } else {
                throw new ScriptException("track should be a native function.");
            }
        } else {
            throw new ScriptException("No track function.");
        }

        // get the trackMedia function
        Object tm = scope.get("trackMedia", scope);
        if (tm != null) {
            if (tm instanceof Function) {
                trackMedia = (Function) tm;
            } else {
                throw new ScriptException("trackMedia should be a native function.");
            }
        } else {
            throw new ScriptException("No trackMedia function.");
        }
    }

    public String getProperty(String key) {
        if (settings != null && settings.has(key, settings)) {
            Object o = settings.get(key, settings);
            // Missing and undefined values (null, Undefined, UniqueTag) map to null; any other
            // value goes through `toStringValue`, so a setting of 5 comes back as "5".
            return o != null && !(o instanceof Undefined) && !(o instanceof UniqueTag)
                    ? toStringValue(o)
                    : null;
        }
        return null;
    }

    public Map<String, String> execute(Map<String, ?> params) {
        return invoke(track, params);
    }

    public Map<String, String> executeAsync(Map<String, ?> params) {
        return invoke(trackMedia, params);
    }

    /**
     * Any exception from conversion or from the script call is printed and swallowed, so callers
     * see null both for a failure and for an empty or non-object result.
     */
    private Map<String, String> invoke(Function fn, Map<String, ?> params) {
        try {
            Object jsParams = toScriptable(params);
            Object out = fn.call(loader.getContext(), scope, scope, new Object[]{jsParams});
            return toStringMap(out);
        } catch (Exception e) {
            e.printStackTrace();
            if (loader.isReady()) {
            }
        }
        return null;
    }

    /**
     * A null or empty map still yields an empty JavaScript object, so the script always receives
     * one argument.
     */
    private static NativeObject toScriptable(Map<String, ?> params) {
        final NativeObject out = new NativeObject();

        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                out.put(e.getKey(), out, e.getValue());
            }
        }

        return out;
    }

    /**
     * Only a non-empty NativeObject produces a map; entries with null values are dropped, and the
     * TreeMap sorts keys alphabetically.
     */
    private static Map<String, String> toStringMap(Object map) {
        if (map instanceof NativeObject) {
            NativeObject o = (NativeObject) map;
            if (o.size() != 0) {
                Map<String, String> out = new TreeMap<String, String>();
                for (final Object e : o.entrySet()) {
                    Map.Entry<Object, Object> me = (Map.Entry<Object, Object>) e;
                    Object v = me.getValue();
                    if (v != null) {
                        out.put(me.getKey().toString(), toStringValue(v));
                    }
                }
                return out;
            }
        }
        return null;
    }

    /**
     * Whole doubles lose their fraction, so 3.0 becomes "3" while 3.5 stays "3.5"; arrays print as
     * "[a, b]" via Arrays.toString.
     */
    private static String toStringValue(Object value) {
        if (value instanceof Double) {
            final Double d = (Double) value;
            final long l = d.longValue();
            if (l == d) {
                return String.valueOf(l);
            }
        } else if (value instanceof NativeArray) {
            final NativeArray array = (NativeArray) value;
            return Arrays.toString(array.toArray());
        }
        return value.toString();
    }

}
