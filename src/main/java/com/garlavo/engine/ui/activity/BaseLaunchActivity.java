/*
 * Deprecated launch activity on the CommonActivity base that hands lifecycle events to a
 * LaunchDelegate, which keeps a queue of launch targets from incoming intents or saved state. The
 * queue survives recreation through saved state, and completing the launch starts each queued
 * intent and then finishes this activity.
 */
package com.garlavo.engine.ui.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base activity that launches application before running.
 *
 */
@Deprecated
public class BaseLaunchActivity extends CommonActivity implements LaunchDelegate.LaunchListener {
    private LaunchDelegate launchDelegate = new LaunchDelegate(this, this);

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

        // The starting intent supplies the target on first creation; a restored bundle supplies
        // saved intents instead.
        launchDelegate.restorePendingIntents(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Targets resolving outside this package are dropped.
        launchDelegate.onNewIntent(intent);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        launchDelegate.onRestart();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();

        launchDelegate.onStop();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the queued intents so recreation does not lose them.
        launchDelegate.savePendingIntents(outState);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLaunchCompleted() {
        // Reached only after the delegate has started all queued intents.
        finish();
    }
}
