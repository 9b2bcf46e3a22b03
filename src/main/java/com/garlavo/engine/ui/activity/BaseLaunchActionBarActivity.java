/*
 * Deprecated launch screen that forwards its lifecycle to a LaunchDelegate, which queues
 * launch-target intents taken from incoming intents or from saved state. Queued intents are saved
 * across recreation, and when the delegate completes the launch it starts them and calls
 * onLaunchCompleted, which finishes this activity.
 */
package com.garlavo.engine.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base activity that launches application before running.
 *
 */
@Deprecated
public class BaseLaunchActionBarActivity extends AppCompatActivity
        implements LaunchDelegate.LaunchListener {
    private LaunchDelegate launchDelegate = new LaunchDelegate(this, this);

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

        // On first creation the target comes from the starting intent's extra; when recreated, the
        // intents saved in the bundle are queued instead.
        launchDelegate.restorePendingIntents(savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Repeated launch intents arriving here are queued only if their target resolves to this
        // package.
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

        // Keeps queued intents so a recreated activity can restore them.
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
        // Called after every queued intent has been started.
        finish();
    }
}
