/*
 * Launch activity base whose exit can wait until the activity comes back: onStop marks it stopped,
 * finishOrDefer(true) then only sets a pending flag, and onRestart runs exitLaunch, which
 * subclasses override and which by default finishes.
 */
package com.garlavo.speedway.ui.activity;

import com.garlavo.engine.ui.activity.CommonActivity;

public class SWBaseLaunchActivity extends CommonActivity {
    private boolean stopped;
    private boolean pendingFinish;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Cleared before the pending check so the deferred exitLaunch runs while the activity is
        // not marked stopped.
        stopped = false;
        if (pendingFinish) {
            pendingFinish = false;
            exitLaunch();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    // When asked to defer and the activity is stopped, the exit runs on the next restart.
    public void finishOrDefer(boolean deferIfStopped) {
        if (deferIfStopped && stopped) {
            pendingFinish = true;
        } else {
            exitLaunch();
        }
    }

    protected void exitLaunch() {
        finish();
    }
}
