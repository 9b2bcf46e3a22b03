/*
 * On component initialization, obtains a private application directory and creates an empty map
 * wrapped for synchronized access, keeping both in fields of this component.
 */
package com.garlavo.engine.application.manager;

import android.app.Application;
import android.content.Context;

import com.garlavo.engine.application.AppComponent;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SerializableCache extends AppComponent {
    private File cacheDir;
    private Map<String, Object> cache;

    @Override
    protected void onInit(Application application) {
        super.onInit(application);

        // getDir creates the directory if needed.
        cacheDir = application.getDir("_nl_content_serializable_dir", Context.MODE_PRIVATE);
        // The synchronized wrapper guards single calls like get and put; iterating over the map
        // still needs a manual lock on it.
        cache = Collections.synchronizedMap(new HashMap<String, Object>());
    }
}
