/*
 * Action-bar activity whose onCreate, onPostCreate and onDestroy are final and handed to an
 * ActivityDelegate, which calls back into the host methods here to run the superclass steps. On
 * normal creation a FabricActivityProxy is created, registered as a lifecycle observer and used to
 * log creation, new intents and activity results; normal destruction unregisters it. On the
 * redirect path only the bare superclass create and destroy run, so no proxy exists.
 */
package com.garlavo.engine.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garlavo.engine.ui.assist.FabricActivityProxy;

public class BaseActionBarActivity extends CommonActionBarActivity implements ActivityDelegate.ActivityHost {
    private ActivityDelegate delegate = new ActivityDelegate(this, this);
    private FabricActivityProxy fabricProxy;

    @Override
    @Deprecated
    protected final void onCreate(Bundle savedInstanceState) {
        delegate.handleCreate(savedInstanceState);
    }

    @Override
    @Deprecated
    protected final void onPostCreate(Bundle savedInstanceState) {
        delegate.handlePostCreate(savedInstanceState);
    }

    @Override
    @Deprecated
    protected final void onDestroy() {
        delegate.handleDestroy();
    }

    @Override
    public void onHostCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fabricProxy = new FabricActivityProxy(this);
        getLifecycle().addObserver(fabricProxy);
        fabricProxy.logCreate(savedInstanceState);
    }

    @Override
    public void onHostPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onHostDestroy() {
        super.onDestroy();

        getLifecycle().removeObserver(fabricProxy);
        fabricProxy = null;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onLaunchRedirect() {
        // Android throws SuperNotCalledException unless the superclass onCreate runs; a null
        // bundle skips restoring state for an activity that is finishing.
        super.onCreate(null);
    }

    @Override
    public void onHostDestroyRedirect() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Logged before the superclass handles the intent.
        fabricProxy.logNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        fabricProxy.logActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
