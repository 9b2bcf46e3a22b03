/*
 * Runs an activity's create, post-create and destroy steps depending on whether ApplicationManager
 * reports the application as initialized. If it does not, the activity's intent and saved state
 * are wrapped into a launch intent for this package, that intent is started, and the activity
 * finishes, with the redirected flag steering later destruction to the host's redirect variant.
 * Otherwise the saved state, or the state carried in the intent, is passed to the host and kept
 * until handlePostCreate uses it once. Callers must invoke the three handle methods in lifecycle
 * order.
 */
package com.garlavo.engine.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garlavo.engine.application.manager.ApplicationManager;

public class ActivityDelegate {
    private final Activity activity;
    private final ActivityHost host;
    private Bundle savedState;
    private boolean redirected;

    public ActivityDelegate(Activity activity, ActivityHost host) {
        this.activity = activity;
        this.host = host;
    }

    protected void handleCreate(Bundle savedInstanceState) {
        if (!ApplicationManager.getInstance().isInitialized()) {
            Log.d("BaseActivityDelegate",
                  "Application has not been initialized, open the launch activity.");

            // Read by handleDestroy, so a redirected activity gets onHostDestroyRedirect instead
            // of onHostDestroy.
            redirected = true;

            // Hand the original intent and its state to the launch activity.
            Intent targetIntent = new Intent(activity.getIntent());
            targetIntent.putExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET_STATE", savedInstanceState);

            Intent launchIntent = new Intent();
            launchIntent.setAction("com.garlavo.framework.intent.action.LAUNCH");
            launchIntent.setPackage(activity.getPackageName());
            // If the launch activity is already on top, it receives this intent through
            // onNewIntent instead of a new instance being created.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launchIntent.putExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET", targetIntent);

            activity.startActivity(launchIntent);
            activity.overridePendingTransition(0, 0);

            // Lets the host run its minimal creation before finish, since the normal onHostCreate
            // path is skipped.
            host.onLaunchRedirect();
            activity.finish();
        } else {
            // An activity relaunched from the launch activity has no platform state, so the bundle
            // stored in its intent is used instead.
            if (savedInstanceState == null) {
                savedInstanceState = activity.getIntent()
                        .getBundleExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET_STATE");
            }
            savedState = savedInstanceState;
            host.onHostCreate(savedInstanceState);
        }
    }

    protected void handlePostCreate(Bundle savedInstanceState) {
        // Prefers the platform bundle and falls back to the stashed one; clearing the field
        // ensures the stashed bundle is used only once.
        Bundle savedState = this.savedState;
        if (savedInstanceState == null) {
            savedInstanceState = savedState;
        }
        this.savedState = null;
        if (savedInstanceState != null) {
            host.onRestoreInstanceState(savedInstanceState);
        }
        host.onHostPostCreate(savedInstanceState);
    }

    protected void handleDestroy() {
        if (!redirected) {
            host.onHostDestroy();
        } else {
            host.onHostDestroyRedirect();
        }
    }

    public interface ActivityHost {
        void onHostCreate(Bundle savedInstanceState);

        void onHostPostCreate(Bundle savedInstanceState);

        void onHostDestroy();

        void onLaunchRedirect();

        void onHostDestroyRedirect();

        void onRestoreInstanceState(Bundle savedInstanceState);
    }
}
