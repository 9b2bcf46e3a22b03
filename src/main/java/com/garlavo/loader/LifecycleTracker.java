/*
 * Holds the flags an owner sets through its lifecycle calls, plus the set of attached loaders.
 * onCreate must come first because it creates the main-thread handler. onDestroy marks the tracker
 * destroyed and cancels every loader; the fields are package-visible for code in this package.
 */
package com.garlavo.loader;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The lifecycle state AsyncLoaders consult: an owner (activity, fragment or component) forwards
 * its lifecycle calls here. Loaders running in this context are cancelled when it is destroyed.
 */
public class LifecycleTracker {

  /** The loaders attached to this context; null once destroyed. */
  Set<AsyncLoader<?>> loaders = Collections.synchronizedSet(new LinkedHashSet<AsyncLoader<?>>());

  volatile boolean destroyed;

  volatile boolean resumed;

  /** Posts the loaders' retries; set from onCreate. */
  Handler handler;

  public void onCreate() {
    handler = new Handler(Looper.getMainLooper());
  }

  public void onResume() {
    resumed = true;
  }

  public void onPause() {
    resumed = false;
  }

  public void onDestroy() {
    destroyed = true;
    resumed = false;
    // The set is detached before cancelling. A second onDestroy then finds null and does nothing.
    final Set<AsyncLoader<?>> attached = loaders;
    loaders = null;
    if (attached != null) {
      // Iterates over a copy, so a loader that changes the set during cancelTasks cannot disturb
      // the loop.
      for (AsyncLoader<?> loader : new ArrayList<>(attached)) {
        loader.cancelTasks(false);
      }
    }
  }
}
