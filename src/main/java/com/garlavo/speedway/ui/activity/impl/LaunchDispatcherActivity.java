/*
 * Routing entry activity that never stays open. When the application is already initialized it
 * opens the intent's URI through NLRouter, or the main route when there is none; otherwise it
 * forwards that URI to SplashActivity. It finishes in every case.
 */
package com.garlavo.speedway.ui.activity.impl;

import android.content.Intent;
import android.os.Bundle;

import com.garlavo.android.nlrouter.api.NLRouter;
import com.garlavo.app.core.application.manager.DeviceManager;
import com.garlavo.engine.application.manager.ApplicationManager;
import com.garlavo.engine.ui.activity.CommonActivity;

public class LaunchDispatcherActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceManager.getInstance().applyOrientation(this);
        dispatchLaunch();
        finish();
    }

    private void dispatchLaunch() {
        final boolean isApplicationInitialized = ApplicationManager.getInstance().isInitialized();
        if (isApplicationInitialized) {
            // The last argument is true only when the intent carried its own URI, not when the
            // main route was built.
            NLRouter.open(this, getIntent().getData() != null
                    ? getIntent().getData() : NLRouter.buildUri("main", null, null),
                    getIntent().getData() != null);
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, SplashActivity.class);
            intent.setData(getIntent().getData());
            startActivity(intent);
            finish();
        }
    }

}
