package com.garlavo.android.tracking.js;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.c.a.d_2;
import org.mozilla.javascript.c.a.e_2;
import org.mozilla.javascript.cf;
import org.mozilla.javascript.cl;
import org.mozilla.javascript.cm;
import org.mozilla.javascript.m;

/**
 * The script loader for loading scripts from assets and returning the script instance.
 */
public class ScriptLoader {

    private final m context = m.b();
    private final cm scope;
    private final d_2 require;
    private final AssetContext assetContext;
    private boolean ready;

    public ScriptLoader(AssetContext assetContext) {
        context.a(-1);
        scope = context.j();
        this.assetContext = assetContext;
        require = new e_2()
                .a(false)
                .a(new org.mozilla.javascript.c.a.a.d_2(assetContext))
                .a(context, scope);
    }

    public boolean isReady() {
        return ready;
    }

    public m getContext() {
        return context;
    }

    public Script load(String script) {
        try {
            return new Script(this, require.a(context, scope, null, new Object[]{script}));
        } catch (cf e) {
            throw new ScriptException(e);
        }
    }

    /**
     * The script asset context.
     */
    public static class AssetContext implements org.mozilla.javascript.c.a.a.c_2 {

        private final AssetManager assets;

        private final Map<String, String> overrides = new HashMap<String, String>();

        public AssetContext(Context context) {
            this(context.getApplicationContext().getAssets());
        }

        public AssetContext(AssetManager assets) {
            this.assets = assets;
        }

        @Override
        public org.mozilla.javascript.c.a.a.b_2 a(final String moduleId, cl scope, Object summary) throws IOException, URISyntaxException {
            // sources handed out carry the sentinel, so a repeated request is reported as unchanged
            if (!isNotSentinel(summary)) {
                return org.mozilla.javascript.c.a.a.c_2.a;
            }

            final String script = moduleId.endsWith(".js") ? moduleId : moduleId + ".js";
            final URI uri = new URI(script);

            return new org.mozilla.javascript.c.a.a.b_2(openSource(script), null, uri, null, Sentinel.get());
        }

        @Override
        public org.mozilla.javascript.c.a.a.b_2 a(URI relative, URI base, Object summary) throws IOException, URISyntaxException {
            if (!isNotSentinel(summary)) {
                return org.mozilla.javascript.c.a.a.c_2.a;
            }

            String script = relative.getPath();
            URI uri = relative;

            if (!script.endsWith(".js")) {
                script += ".js";
                uri = new URI(script);
            }

            return new org.mozilla.javascript.c.a.a.b_2(openSource(script), null, uri, base, Sentinel.get());
        }

        private Reader openSource(String script) throws IOException {
            if (script.startsWith("/")) {
                script = script.substring(1);
            }
            final String source = overrides.get(script);
            return source != null ? new StringReader(source) : new InputStreamReader(assets.open(script));
        }

        private static boolean isNotSentinel(Object o) {
            return !(o instanceof Sentinel);
        }

        private static class Sentinel {

            private static final Sentinel instance = new Sentinel();

            static Sentinel get() {
                return instance;
            }
        }

    }

}
