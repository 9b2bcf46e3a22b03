/*
 * Fragment-based activity that routes its final onCreate, onPostCreate and onDestroy through an
 * ActivityDelegate, which calls the host methods below to run the superclass lifecycle. Normal
 * creation builds a FabricActivityProxy, adds it as a lifecycle observer and logs creation, new
 * intents and activity results through it; normal destruction removes and drops it. When the
 * delegate redirects to the launch activity, only the plain superclass create and destroy run.
 */
package com.garlavo.engine.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garlavo.engine.ui.assist.FabricActivityProxy;

public class BaseActivity extends CommonActivity implements ActivityDelegate.ActivityHost {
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
        // The superclass onCreate must run even for a finishing activity, or Android throws
        // SuperNotCalledException; null means no state is restored.
        super.onCreate(null);
    }

    @Override
    public void onHostDestroyRedirect() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Logged before the superclass dispatches the intent.
        fabricProxy.logNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        fabricProxy.logActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
