package com.garlavo.engine.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.garlavo.engine.application.manager.ApplicationManager;

import java.util.LinkedList;
import java.util.Queue;

/**
 * The delegate used by launch activity.
 * 
 * @deprecated
 *
 */
@Deprecated
public class LaunchDelegate {
    /**
     * The bundle key of the saved pending intents.
     */
    private static final String EXTRA_PENDING_INTENTS = "com.garlavo.framework.ui.activity.BaseLaunchActivityDelegate" +
                                                        ".EXTRA_PENDING_INTENTS";

    private final Activity activity;
    private final LaunchListener listener;
    /**
     * FIFO by default, so targets start in the order received.
     */
    private final Queue<Intent> pendingIntents;

    private boolean launchPending;
    private boolean resumed;

    /**
     * Creates a <tt>LaunchDelegate</tt>.
     */
    public LaunchDelegate(Activity activity, LaunchListener listener) {
        this(activity, listener, null);
    }

    /**
     * Creates a <tt>LaunchDelegate</tt>. If <em>pendingIntents</em> is not specified, it will be
     * set to be a <tt>LinkedList</tt>.
     */
    public LaunchDelegate(Activity activity, LaunchListener listener, Queue<Intent> pendingIntents) {
        // Check pendingIntents.
        if (null == pendingIntents) {
            pendingIntents = new LinkedList<Intent>();
        }

        this.activity = activity;
        this.listener = listener;
        this.pendingIntents = pendingIntents;
    }

    /**
     * Restores pending intents.
     */
    public void restorePendingIntents(Bundle savedInstanceState) {
        // A saved bundle wins over the intent, so targets are not queued twice after recreation.
        if (null != savedInstanceState) {
            // Handle saved instance state.
            Parcelable[] intents = savedInstanceState.getParcelableArray(EXTRA_PENDING_INTENTS);
            if (null != intents) {
                for (Parcelable intent : intents) {
                    // Entries that are not Intents are skipped.
                    if (intent instanceof Intent) {
                        offerIntent((Intent) intent);
                    }
                }
            }
        } else {
            // Handle intent.
            enqueueLaunchTarget(activity.getIntent());
        }
    }

    /**
     * Enqueues new intents.
     * 
     * @param intent
     *            The intent to enqueue.
     */
    public void onNewIntent(Intent intent) {
        enqueueLaunchTarget(intent);
    }

    /**
     * Clears the stopped state and completes a pending launch.
     */
    public void onRestart() {
        // Mark interactive state parameters.
        resumed = false;

        // If launched.
        if (launchPending) {
            launchPending = false;
            completeLaunch();
        }
    }

    public void onStop() {
        resumed = true;
    }

    /**
     * Saves pending intents.
     * 
     * @param outState
     *            The outState.
     */
    public void savePendingIntents(Bundle outState) {
        int size = pendingIntents.size();
        // Nothing is written for an empty queue; restore treats a missing key as no targets.
        if (size > 0) {
            Parcelable[] intents = pendingIntents.toArray(new Intent[size]);
            outState.putParcelableArray(EXTRA_PENDING_INTENTS, intents);
        }
    }

    /**
     * Starts the pending intents and notifies the listener that launching has completed.
     */
    protected void completeLaunch() {
        // Only logged; pending intents are still started.
        if (!ApplicationManager.getInstance().isInitialized()) {
            Log.e("BaseLaunchActivity", "Method onLaunchCompleted() called before application " +
                                        "being initialized.");
        }

        // Launch waiting activities.
        Intent pendingIntent;
        // Drains the queue in order, so each target starts once.
        while (null != (pendingIntent = pendingIntents.poll())) {
            activity.startActivity(pendingIntent);
        }

        // Notify listener that application has been initialized.
        if (null != listener) {
            // The listener runs after all targets started, so finishing in the callback loses
            // none.
            listener.onLaunchCompleted();
        }
    }

    /**
     * Enqueues launchPending activity.
     * 
     * @param intent
     *            The intent to enqueue.
     */
    private void enqueueLaunchTarget(Intent intent) {
        if (null != intent) {
            Intent target = (Intent) intent.getParcelableExtra("com.garlavo.framework.intent.extra" +
                                                               ".LAUNCH_TARGET");
            // An intent without the target extra queues nothing.
            if (null == target) {
                return;
            }
            // Only targets that resolve to an activity in this package are queued; targets that
            // resolve to nothing are dropped as well.
            if (!isOwnActivity(target)) {
                Log.w("BaseLaunchActivity", "Ignored launch target outside of this package: " + target);
                return;
            }
            // URI grant flags are cleared so restarting the forwarded intent passes no read,
            // write, persistable or prefix URI grants.
            target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            offerIntent(target);
        }
    }

    /**
     * Checks whether the intent resolves to an activity of this application's package.
     *
     * @param target
     *            The intent to check.
     * @return Whether the intent targets this application's package.
     */
    private boolean isOwnActivity(Intent target) {
        // resolveActivity returns null when no activity matches.
        ComponentName component = target.resolveActivity(activity.getPackageManager());
        return null != component && activity.getPackageName().equals(component.getPackageName());
    }

    /**
     * Offers a launchPending activity.
     * 
     * @param intent
     *            The intent to offer.
     */
    private void offerIntent(Intent intent) {
        // offer() on the default LinkedList always succeeds; a bounded queue given to the
        // constructor can refuse, which is only logged.
        if (null != intent && !pendingIntents.offer(intent)) {
            Log.w("BaseLaunchActivity", "Failed to offer intent: " + intent);
        }
    }

    /**
     * Listens to the launch sequence.
     */
    public static interface LaunchListener {
        /**
         * Called when the launch sequence has been completed and pending intents were started.
         */
        void onLaunchCompleted();
    }
}
