/*
 * Splash screen that holds the app until launch work is done and then routes to the next screen. A
 * TimedTasks group tracks two named tasks, the launch success report and a minimum splash time
 * read from config. Its timeout listener moves things on: finishOrDefer(false) leads to
 * exitLaunch, which refreshes the access token, and then launchNextScreen opens the target and
 * finishes. LaunchManager listeners drive the loading message, an optional greeting dialog and the
 * completion outcome of success, offline dialog, close or geo dialog. All listeners are added in
 * onCreate and removed in onDestroy, where the tasks are also cancelled.
 */
package com.garlavo.speedway.ui.activity.impl;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.garlavo.android.nlrouter.api.NLRouter;
import com.garlavo.app.core.application.manager.ApiManager;
import com.garlavo.app.core.application.manager.DeviceManager;
import com.garlavo.app.core.application.manager.LaunchManager;
import com.garlavo.app.core.network.TimedTasks;
import com.garlavo.engine.application.manager.ApplicationManager;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.engine.application.manager.ConfigManager.LocalizationTable.LocalizationLookup;
import com.garlavo.speedway.R;
import com.garlavo.speedway.ui.activity.SWBaseLaunchActivity;
import com.garlavo.job.Job.Handle;
import com.garlavo.job.Job.JobState;
import com.garlavo.cipher.ConfigValues;

public class SplashActivity extends SWBaseLaunchActivity {

    /**
     * The task name and the config key below share a string but are used in different places: one
     * in splashTasks, the other in the localization table.
     */
    private static final String TASK_LAUNCH_SUCCEED = "launch_succeed";
    private static final String TASK_MINIMUM_SPLASH_TIME = "minimum_splash_time";
    private static final String MINIMUM_SPLASH_TIME_KEY = "minimum_splash_time";

    private TimedTasks splashTasks;

    /**
     * Passes false so the exit is never deferred, even if the activity is stopped at that moment.
     */
    private final TimedTasks.TimeoutListener timeoutListener = new TimedTasks.TimeoutListener() {
        @Override
        public void onTimeout() {
            finishOrDefer(false);
        }
    };

    /**
     * Each progress step updates the message. At PROGRESS_STARTED the job's state comes from
     * showGreeting, so a shown dialog keeps the job waiting; any other step finishes it at once.
     */
    private final LaunchManager.OnLaunchProgressChangedListener loadingStepListener = new LaunchManager.OnLaunchProgressChangedListener() {
        @Override
        public JobState onLaunchProgress(Handle handle, int progress) {
            updateLoadingMessage(progress, true);
            return progress == LaunchManager.PROGRESS_STARTED ? showGreeting(handle) : JobState.FINISHED;
        }
    };

    /**
     * Only completion codes 0 to 3 act; any other value is ignored and leaves the splash as it is.
     */
    private final LaunchManager.OnLaunchCompletedListener stageListener = new LaunchManager.OnLaunchCompletedListener() {
        @Override
        public void onLaunchCompleted(int progress) {
            switch (progress) {
                case 0:
                    reportLaunchSucceed();
                    break;
                case 1:
                    showOfflineDialog();
                    break;
                case 2:
                    closeApp();
                    break;
                case 3:
                    showGeoFailedDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        DeviceManager.getInstance().applyOrientation(this);

        TimedTasks.Builder splashTasksBuilder = new TimedTasks.Builder().setListener(timeoutListener).setRepeatable(true);
        splashTasksBuilder.addTask(TASK_LAUNCH_SUCCEED);
        splashTasksBuilder.addTask(TASK_MINIMUM_SPLASH_TIME);
        splashTasks = splashTasksBuilder.build();

        String timeString = ConfigManager.LocalizationTable.getValue(MINIMUM_SPLASH_TIME_KEY);
        long minimumSplashTime = ConfigValues.parseLong(timeString);

        // Only the minimum-time task gets a value here; the launch task gets none and is completed
        // later by reportLaunchSucceed.
        splashTasks.put(TASK_MINIMUM_SPLASH_TIME, minimumSplashTime);

        prepareSplash();

        final LaunchManager launchManager = LaunchManager.getInstance();
        // Listeners are added before startLaunch so that progress and completion reported during
        // that call are not missed.
        launchManager.addOnLaunchProgressChangedListener(loadingStepListener);
        launchManager.addOnLaunchCompletedListener(stageListener);

        // When the app is already initialized the launch is not started again: the messages are
        // advanced to PROGRESS_COMPLETED - 1 and success is reported directly.
        if (ApplicationManager.getInstance().isInitialized()) {
            advanceLoadingSteps(LaunchManager.PROGRESS_COMPLETED - 1);
            reportLaunchSucceed();
        } else {
            // The progress returned by startLaunch is replayed so the message matches the step
            // already reached.
            int progress = launchManager.startLaunch(1);
            advanceLoadingSteps(progress);
        }
    }

    private void prepareSplash() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The launch-target extra is dropped from the incoming intent before the superclass sees
        // it.
        intent.removeExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET");
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops the timed tasks so the timeout listener cannot fire on a destroyed
        // activity.
        splashTasks.cancel();

        final LaunchManager launchManager = LaunchManager.getInstance();
        launchManager.removeOnLaunchProgressChangedListener(loadingStepListener);
        launchManager.removeOnLaunchCompletedListener(stageListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Instead of finishing at once, the exit first refreshes the access token; the actual finish
     * happens in launchNextScreen.
     */
    @Override
    protected void exitLaunch() {
        loadConfiguration();
    }

    /**
     * A failed refresh is retried once, and the second attempt moves on whether it fails or not.
     * Every path reaches launchNextScreen, so a token error never blocks the launch.
     */
    public void loadConfiguration() {
        ApiManager.getInstance().refreshAccessToken(new ApiManager.AccessTokenListener() {
            @Override
            public void onError(Throwable code) {
                ApiManager.getInstance().refreshAccessToken(new ApiManager.AccessTokenListener() {
                    @Override
                    public void onError(Throwable code) {
                        launchNextScreen();
                    }

                    @Override
                    public void onAccessToken(String accessToken, boolean refreshed) {
                        launchNextScreen();
                    }
                });
            }

            @Override
            public void onAccessToken(String accessToken, boolean refreshed) {
                launchNextScreen();
            }
        });
    }

    public void launchNextScreen() {
        // Token callbacks can arrive after a dialog or closeApp has already finished the activity,
        // and in that case nothing is opened.
        if (isFinishing()) {
            return;
        }
        LaunchManager.getInstance().markStartTime();
        // An explicit target intent in the extras wins; otherwise the data URI or the main route
        // is opened, by the same rule as LaunchDispatcherActivity.
        Intent intent = getIntent().getParcelableExtra("com.garlavo.framework.intent.extra.LAUNCH_TARGET");
        if (intent != null) {
            startActivity(intent);
        } else {
            NLRouter.open(this, getIntent().getData() != null
                    ? getIntent().getData() : NLRouter.buildUri("main", null, null),
                    getIntent().getData() != null);
        }
        // Called right after starting the next screen so the splash enter and exit animations
        // replace the default transition.
        overridePendingTransition(R.anim.activity_splash_enter, R.anim.activity_splash_exit);
        finish();
    }

    /**
     * Only an instant step changes the message, and only PROGRESS_NONE and PROGRESS_STARTED have
     * one; any other step shows nothing new.
     */
    void updateLoadingMessage(int progress, boolean instant) {
        if (!instant) {
            return;
        }
        if (progress == LaunchManager.PROGRESS_NONE) {
            showLoadingMessage("Loading Configuration");
        } else if (progress == LaunchManager.PROGRESS_STARTED) {
            showLoadingMessage("Loading Contents");
        }
    }

    void reportLaunchSucceed() {
        splashTasks.complete(TASK_LAUNCH_SUCCEED);
    }

    /**
     * Both the OK button and a cancel run the same listener, so either way the activity finishes.
     */
    void showOfflineDialog() {
        DialogListener dialogListener = new DialogListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        };
        new AlertDialog.Builder(this)
                .setTitle(LocalizationLookup.getString("nl.ui.error"))
                .setMessage(LocalizationLookup.getString("nl.message.offline"))
                .setNegativeButton(LocalizationLookup.getString("nl.ui.ok"), dialogListener)
                .setOnCancelListener(dialogListener)
                .show();
    }

    /**
     * Not cancelable, so the only way out is the button, which cancels the dialog and finishes.
     */
    void showGeoFailedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(LocalizationLookup.getString("nl.ui.alert"))
                .setMessage(LocalizationLookup.getString("nl.message.failedgeo"))
                .setCancelable(false)
                .setPositiveButton(LocalizationLookup.getString("nl.ui.ok"), new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                })
                .show();
    }

    void closeApp() {
        finish();
    }

    /**
     * Sends a button click to onCancel, so a single override handles both the button and a cancel
     * by back or an outside touch.
     */
    public abstract class DialogListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            onCancel(dialog);
        }
    }

    /**
     * With no greeting title the job gets code -1 and finishes right away. Otherwise a dialog is
     * shown and WAITING is returned, and the dialog finishes the job later. In the plain case any
     * close sets -1. In the forced case both buttons and a cancel set -2, and update now also
     * opens upgradeUrl.
     */
    JobState showGreeting(final Handle job) {
        String title = ConfigManager.LocalizationTable.getValue("nl.app.greeting", "title");
        if (title == null) {
            job.setCode(-1);
            return JobState.FINISHED;
        }

        String message = ConfigManager.LocalizationTable.getValue("nl.app.greeting", "message");
        final boolean forceUpgrade = ConfigValues.parseBoolean(ConfigManager.LocalizationTable.getValue
                ("nl.app.greeting", "forceUpgrade"));
        final String upgradeUrl = ConfigManager.LocalizationTable.getValue("nl.app.greeting", "upgradeUrl");
        if (!forceUpgrade) {
            DialogListener dialogListener = new DialogListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    job.setCode(-1);
                    job.finish();
                }
            };
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(LocalizationLookup.getString("nl.ui.ok"), dialogListener)
                    .setOnCancelListener(dialogListener)
                    .show();
        } else {
            DialogListener dialogListener = new DialogListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    job.setCode(forceUpgrade ? -2 : -1);
                    job.finish();
                }
            };
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(LocalizationLookup.getString("nl.ui.updatenow"), new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(upgradeUrl)));
                            job.setCode(-2);
                            job.finish();
                        }
                    })
                    .setNegativeButton(LocalizationLookup.getString("nl.ui.nothanks"), dialogListener)
                    .setOnCancelListener(dialogListener)
                    .show();
        }
        return JobState.WAITING;
    }

    private void advanceLoadingSteps(int progress) {
        // Walks every step from PROGRESS_NONE up to progress, but only the last one is instant.
        // For example, with progress equal to PROGRESS_STARTED only that step is shown, as
        // "Loading Contents", and "Loading Configuration" is skipped.
        for (int i = LaunchManager.PROGRESS_NONE; i <= progress; i++) {
            updateLoadingMessage(i, i == progress);
        }
    }

    private void showLoadingMessage(String message) {

    }

}
