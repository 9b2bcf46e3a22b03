package com.garlavo.android.tracking.js;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.mozilla.javascript.ac;
import org.mozilla.javascript.av;
import org.mozilla.javascript.bp;
import org.mozilla.javascript.cl;
import org.mozilla.javascript.cz;
import org.mozilla.javascript.da;

/**
 * The script is dynamically loaded tracking logic. The loaded module is expected to export
 * {@code settings}, a {@code track} function and a {@code trackMedia} function.
 */
public class Script {

    private final cl scope;
    private final cl settings;
    private final ac track;
    private final ac trackMedia;
    private final ScriptLoader loader;

    Script(ScriptLoader loader, Object raw) {
        this.loader = loader;

        if (!(raw instanceof cl)) {
            throw new ScriptException("Raw object should be an instance of Scriptable.");
        }
        scope = (cl) raw;

        // get the settings
        Object st = scope.a_("settings", scope);
        if (st != null) {
            if (st instanceof cl) {
                settings = (cl) st;
            } else {
                throw new ScriptException("settings should be an instance of Scriptable.");
            }
        } else {
            settings = null;
        }

        // get the track function
        Object tk = scope.a_("track", scope);
        if (tk != null) {
            if (tk instanceof ac) {
                track = (ac) tk;
            } else {
                throw new ScriptException("track should be a native function.");
            }
        } else {
            throw new ScriptException("No track function.");
        }

        // get the trackMedia function
        Object tm = scope.a_("trackMedia", scope);
        if (tm != null) {
            if (tm instanceof ac) {
                trackMedia = (ac) tm;
            } else {
                throw new ScriptException("trackMedia should be a native function.");
            }
        } else {
            throw new ScriptException("No trackMedia function.");
        }
    }

    public String getSetting(String key) {
        if (settings != null && settings.b(key, settings)) {
            Object o = settings.a_(key, settings);
            return o != null && !(o instanceof cz) && !(o instanceof da)
                    ? toStringValue(o)
                    : null;
        }
        return null;
    }

    public Map<String, String> track(Map<String, ?> params) {
        return invoke(track, params);
    }

    public Map<String, String> trackMedia(Map<String, ?> params) {
        return invoke(trackMedia, params);
    }

    private Map<String, String> invoke(ac fn, Map<String, ?> params) {
        try {
            Object jsParams = toScriptable(params);
            Object out = fn.a(loader.getContext(), scope, scope, new Object[]{jsParams});
            return toStringMap(out);
        } catch (Exception e) {
            e.printStackTrace();
            if (loader.isReady()) {
            }
        }
        return null;
    }

    private static bp toScriptable(Map<String, ?> params) {
        final bp out = new bp();

        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                out.a(e.getKey(), out, e.getValue());
            }
        }

        return out;
    }

    private static Map<String, String> toStringMap(Object map) {
        if (map instanceof bp) {
            bp o = (bp) map;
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

    private static String toStringValue(Object value) {
        if (value instanceof Double) {
            final Double d = (Double) value;
            final long l = d.longValue();
            if (l == d) {
                return String.valueOf(l);
            }
        } else if (value instanceof av) {
            final av array = (av) value;
            return Arrays.toString(array.toArray());
        }
        return value.toString();
    }

}
