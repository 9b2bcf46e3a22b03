/*
 * Loads tracking scripts as CommonJS modules from the app's assets and wraps each module's exports
 * in a Script. One Rhino context and top-level scope are created per loader and shared by every
 * Script it loads, which calls its functions through `getContext`. Module sources come from
 * AssetContext, which appends ".js" to module ids and can serve in-memory source in place of an
 * asset. Sources are cached by a soft-caching provider, and a sentinel summary makes later lookups
 * report the source as unchanged.
 */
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

import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.commonjs.module.Require;
import org.mozilla.javascript.commonjs.module.RequireBuilder;
import org.mozilla.javascript.commonjs.module.provider.ModuleSource;
import org.mozilla.javascript.commonjs.module.provider.ModuleSourceProvider;
import org.mozilla.javascript.commonjs.module.provider.SoftCachingModuleScriptProvider;

/**
 * The script loader for loading scripts from assets and returning the script instance.
 */
public class ScriptLoader {

    /**
     * Context.enter binds this context to the thread that constructs the loader.
     */
    private final org.mozilla.javascript.Context context = org.mozilla.javascript.Context.enter();
    private final ScriptableObject scope;
    private final Require require;
    private final AssetContext assetContext;
    private boolean ready;

    public ScriptLoader(AssetContext assetContext) {
        // Level -1 makes Rhino interpret scripts instead of compiling them to JVM bytecode.
        context.setOptimizationLevel(-1);
        scope = context.initStandardObjects();
        this.assetContext = assetContext;
        // The require function resolves module ids through AssetContext, and the soft cache keeps
        // compiled modules until memory pressure clears them.
        require = new RequireBuilder()
                .setSandboxed(false)
                .setModuleScriptProvider(new SoftCachingModuleScriptProvider(assetContext))
                .createRequire(context, scope);
    }

    public boolean isReady() {
        return ready;
    }

    public org.mozilla.javascript.Context getContext() {
        return context;
    }

    /**
     * Calls `require(script)` in the shared scope and passes the returned exports to Script; Rhino
     * errors are rethrown as ScriptException, while missing exports surface from the Script
     * constructor.
     */
    public Script load(String script) {
        try {
            return new Script(this, require.call(context, scope, null, new Object[]{script}));
        } catch (RhinoException e) {
            throw new ScriptException(e);
        }
    }

    /**
     * The script asset context.
     */
    public static class AssetContext implements ModuleSourceProvider {

        private final AssetManager assets;

        private final Map<String, String> overrides = new HashMap<String, String>();

        public AssetContext(Context context) {
            this(context.getApplicationContext().getAssets());
        }

        public AssetContext(AssetManager assets) {
            this.assets = assets;
        }

        @Override
        public ModuleSource loadSource(final String moduleId, Scriptable scope, Object summary) throws IOException, URISyntaxException {
            // sources handed out carry the sentinel, so a repeated request is reported as unchanged
            if (!isNotSentinel(summary)) {
                return ModuleSourceProvider.NOT_MODIFIED;
            }

            // A module id "qos" resolves to the asset "qos.js"; an id that already ends in ".js"
            // is used unchanged.
            final String script = moduleId.endsWith(".js") ? moduleId : moduleId + ".js";
            final URI uri = new URI(script);

            return new ModuleSource(openSource(script), null, uri, null, Sentinel.get());
        }

        @Override
        public ModuleSource loadSource(URI relative, URI base, Object summary) throws IOException, URISyntaxException {
            if (!isNotSentinel(summary)) {
                return ModuleSourceProvider.NOT_MODIFIED;
            }

            String script = relative.getPath();
            URI uri = relative;

            if (!script.endsWith(".js")) {
                script += ".js";
                uri = new URI(script);
            }

            return new ModuleSource(openSource(script), null, uri, base, Sentinel.get());
        }

        /**
         * Asset paths are relative, so a leading "/" is dropped; an entry in `overrides` for the
         * resulting path wins over the asset file.
         */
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
