/*
 * Decides when to show a rate-the-app dialog and records the user's answer. init builds one static
 * instance holding the application context and registers a launch trigger and two video count
 * triggers. recordLaunch feeds each launch to the triggers, and showIfReady shows the dialog once
 * every trigger is met and the config switch and stored flags allow it. State persists in
 * RatingStore, and the button callback updates it and reports a status to an optional Listener.
 * init must run first, because the static entry points dereference the instance.
 */
package com.garlavo.engine.rating;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.garlavo.cipher.ConfigProvider;
import com.garlavo.cipher.ConfigValues;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.engine.application.manager.LoggingManager.Logs;

import java.util.LinkedHashMap;

/**
 * Decides, based on the registered triggers, when to prompt the user to rate the app.
 */
public class AppRater {

    /**
     * Status codes passed to Listener.onStatus: PRE_RATE just before the dialog shows, then one of
     * the others for the button chosen.
     */
    public static final int STATUS_PRE_RATE = 0;
    public static final int STATUS_NO_RATE = 1;
    public static final int STATUS_REMIND = 2;
    public static final int STATUS_DO_RATE = 3;

    private static final String TAG = "NLAppRate";
    private static AppRater instance;


    /**
     * Each call replaces the instance, so counts kept in RatingStore persist but any listener set
     * on the old instance is lost.
     */
    public static void init(Context context) {
        instance = new AppRater(context);
        instance.addTrigger(new LaunchTrigger(context));
        instance.addTrigger(new VideoStartsTrigger(context));
        instance.addTrigger(new VideoMinutesTrigger(context));
    }


    public static void recordLaunch() {
        getInstance().onAppLaunch();
    }

    /**
     * This is the main entrypoint for using the AppRater.
     *
     * @param activity the Activity context.
     * @return true if the prompt is shown as a result of this call.
     */
    public static boolean showIfReady(Activity activity) {
        // Returns true whenever showPrompt is called, even if the activity is finishing and no
        // dialog appears.
        boolean shouldContinue = instance.isActive() || instance.shouldPrompt();

        if (shouldContinue) {
            instance.showPrompt(activity);
        }

        return shouldContinue;
    }

    public static AppRater getInstance() {
        return instance;
    }

    //=================================================//
    private boolean active = false;
    /**
     * Keyed by trigger id in registration order; the map is created on the first addTrigger call
     * and stays null if no trigger was added.
     */
    private LinkedHashMap<String, RateTrigger> triggers;
    private Prompter prompter;
    private Listener listener;
    private int theme;
    private Context context;
    /**
     * Value from ConfigProvider.getInstallDelay, passed to RatingStore.isDelayElapsed on each
     * launch.
     */
    private int installTime;


    private AppRater(Context context) {
        // Holding the application context keeps the long-lived singleton from retaining an
        // Activity.
        this.context = context.getApplicationContext();
        this.installTime = ConfigProvider.getInstallDelay(this.context);
    }


    //=================================================//

    /**
     * Add the AppRateTrigger to the current AppRate statistics.
     *
     * @param trigger the trigger to be added. It shall not be null or empty. It shall be unique or duplicated Trigger cannot be added.
     */
    public void addTrigger(RateTrigger trigger) {
        if (trigger == null) {
            Logs.error(TAG, "AppRateTrigger MUST NOT be null.");
        } else if (TextUtils.isEmpty(trigger.getId())) {
            Logs.error(TAG, trigger.getClass().getSimpleName() + " getId() method returns empty.");
        } else {
            if (triggers == null) {
                triggers = new LinkedHashMap<String, RateTrigger>();
            }

            // Duplicates are logged and dropped, so the first trigger registered under an id wins.
            if (triggers.containsKey(trigger.getId())) {
                Logs.error(TAG, trigger.getId() + " is duplicate.");
            } else {
                triggers.put(trigger.getId(), trigger);
            }
        }
    }


    /**
     * Records an app launch on every trigger.
     */
    public void onAppLaunch() {
        if (triggers != null) {
            // onRated runs before recording, so when the delay has elapsed the triggers are reset
            // first and this launch is then counted on the fresh state.
            if (RatingStore.isDelayElapsed(context, installTime)) {
                onRated();
            }

            for (RateTrigger each : triggers.values()) {
                each.recordEvent();
            }
        }
    }


    /**
     * Marks rating through setRated(true), disables the prompt in RatingStore and clears the
     * stored counts of every trigger.
     */
    public void onRated() {
        setRated(true);
        RatingStore.disablePrompt(context);

        // reset all the triggers right away.
        if (triggers != null) {
            for (RateTrigger each : triggers.values()) {
                each.reset();
            }
        }
    }


    private boolean shouldPrompt() {
        boolean shouldShow = false;

        if (triggers != null && !triggers.isEmpty()) {
            logStatus();

            // logStatus has already run above, so the debug dump appears even when these switches
            // block the prompt.
            if (ConfigManager.LocalizationTable.isEnabled("nl.app.rating") && isRatingEnabled() &&
                    RatingStore.canPrompt(context)) {
                shouldShow = true;

                for (RateTrigger each : triggers.values()) {
                    // All triggers must be met; because && short-circuits, isMet is not called
                    // after the first unmet trigger.
                    shouldShow = shouldShow && each.isMet();
                }
            }
        }

        return shouldShow;
    }


    private void logStatus() {
        // Runs only when the debugLog setting is true; the defaults 7 and 10 match the fallbacks
        // LaunchTrigger uses.
        if (ConfigValues.getBoolean(ConfigManager.LocalizationTable.getValue("nl.app.settings", "debugLog"), false)) {
            StringBuilder out = new StringBuilder("RATINGS STATUS SO FAR:");
            out.append("\n");
            out.append("Installed: ");
            out.append(RatingStore.getInstallDate(context));
            out.append("\n");

            out.append("daysUsed: ");
            out.append(RatingStore.getDaysUsed(context));
            out.append(String.format(" (target: %s)", ConfigValues.getInt(
                    RatingStore.getConfig("daysUsed"), 7)));
            out.append("\n");

            out.append("appOpens: ");
            out.append(RatingStore.getAppOpens(context));
            out.append(String.format(" (target: %s)", ConfigValues.getInt(
                    RatingStore.getConfig("appOpens"), 10)));
            out.append("\n");

            for (RateTrigger each : triggers.values()) {
                // Only CountTrigger instances get a line here; LaunchTrigger's progress appears in
                // the daysUsed and appOpens lines above.
                if (each instanceof CountTrigger) {
                    CountTrigger count = (CountTrigger) each;
                    out.append(count.getId()).append(": ").append(count.getCount());
                    out.append(String.format(" (target: %s)", count.getTarget()));
                    out.append("\n");
                }
            }

            Logs.debug(TAG, out.toString());
            // clear the log out string
            out.setLength(0);
        }
    }

    //=========================================================//

    /**
     * @param listener the listener param is optional.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }


    public void showPrompt(final Activity activity) {
        // Does nothing for a finishing activity, so no status is sent and no snooze is recorded.
        if (!activity.isFinishing()) {
            PromptCallback callback = new PromptCallback() {
                // Rating and declining both store false through setRated and disable the prompt;
                // rating also starts the intent from RatingStore.getMarketIntent.
                @Override
                public void onRate() {
                    setRated(false);
                    RatingStore.disablePrompt(activity);
                    activity.startActivity(RatingStore.getMarketIntent(activity));
                    notifyListener(STATUS_DO_RATE);
                }


                // Remind later stores true and only snoozes, rather than disabling the prompt.
                @Override
                public void onRemindLater() {
                    setRated(true);
                    RatingStore.snoozePrompt(activity);
                    notifyListener(STATUS_REMIND);
                }


                @Override
                public void onDecline() {
                    setRated(false);
                    RatingStore.disablePrompt(activity);
                    notifyListener(STATUS_NO_RATE);
                }
            };

            // A custom prompter is used when one is set; otherwise a DefaultPrompter with the
            // current theme is used.
            Prompter current = prompter == null ? new DefaultPrompter(theme) : prompter;
            // The snooze is written before show2, so it is recorded whether or not any callback
            // fires later.
            RatingStore.snoozePrompt(activity);
            notifyListener(STATUS_PRE_RATE);
            current.show2(activity, callback);
        }
    }


    //===================================//

    public void setRated(boolean enabled) {
        // Writes the flag read back by isRatingEnabled, which shouldPrompt requires to be true.
        RatingStore.setRatingEnabled(context, enabled);

    }


    public boolean isRatingEnabled() {
        return RatingStore.isRatingEnabled(context);
    }


    //===================================//

    public boolean isActive() {
        return active;
    }

    //===================================//


    private void notifyListener(int status) {
        if (listener != null) {
            listener.onStatus(status);
        }
    }


    //===================================//

    public interface Prompter {
        /**
         * Receives the callback whose methods store the user's choice and notify the listener.
         */
        void show2(Activity activity, PromptCallback callback);
    }

    //===================================//

    public interface Listener {
        /**
         * On status changed.
         *
         * @param status rate status.
         */
        void onStatus(int status);
    }

    //===================================//

    public interface PromptCallback {
        void onRate();

        void onRemindLater();

        void onDecline();
    }

    //================// DEFAULT PROMPTER //================//
    private static class DefaultPrompter implements Prompter {
        private int theme;


        public DefaultPrompter(int theme) {
            this.theme = theme;
        }


        @Override
        public void show2(Activity activity, PromptCallback callback) {
            // Builds the dialog through RatingStore with the stored theme and shows it at once.
            RatingStore.createPromptDialog(activity, callback, theme).show();
        }
    }

}
