/*
 * Drives the app under Robolectric the way a device would. launch builds the first intent, and
 * run, runUntil and runUntilShown repeat step. Each step idles the main looper, starts every
 * Activity the app asked for and tears down those that finished. The running list acts as the back
 * stack, newest last; current, describe and the dialog helpers read it and Robolectric's latest
 * dialog to report or tap what is on screen. The backend server starts lazily on a fixed port, and
 * only stop ends it and every running Activity.
 */
package com.garlavo.speedway.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.speedway.ui.activity.impl.LaunchDispatcherActivity;
import com.garlavo.stubs.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part only, what Android does around the app under Robolectric: it starts the backend
 * stand-in, launches {@link LaunchDispatcherActivity} with the MAIN/LAUNCHER intent, keeps the main
 * looper running (its clock in step with real time, so network answers and timers interleave as on
 * a device), and starts each Activity the app asks for. It creates nothing the app creates itself.
 */
public final class AppHost {

    /**
     * Fixed for every host, and backend() turns a failed start into IllegalStateException, so an
     * earlier host's server has to be stopped before a new one starts.
     */
    public static final int PORT = 18765;

    /**
     * Controllers in start order, newest last; the last one whose Activity is not finishing is the
     * screen on top.
     */
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private BackendServer backend;
    private String lastScreen = "";
    private boolean printScreens;

    public AppHost printScreens() {
        printScreens = true;
        return this;
    }

    public BackendServer backend() {
        // Started on first use and reused after that; stop sets it back to null, so a later call
        // starts a fresh server.
        if (backend == null) {
            try {
                backend = BackendServer.start(PORT);
            } catch (java.io.IOException e) {
                throw new IllegalStateException("backend stand-in did not start on " + PORT, e);
            }
        }
        return backend;
    }

    public void stop() {
        for (ActivityController<? extends Activity> controller : running) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed by the app
            }
        }
        running.clear();
        if (backend != null) {
            backend.stop();
            backend = null;
        }
    }

    /** Launches the app from its launcher icon, or with a deep link when {@code data} is given. */
    public Activity launch(android.net.Uri data) {
        // Started before the Activity, so the server is up when the app sends its first request.
        backend();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchDispatcherActivity.class);
        if (data != null) {
            // A deep link replaces the whole intent. With no component set, start resolves it
            // through the package manager instead of going to LaunchDispatcherActivity directly.
            intent = new Intent(Intent.ACTION_VIEW, data);
        }
        start(intent);
        return current();
    }

    /** Runs the main looper for about {@code millis} of app time, starting what the app asks for. */
    public void run(long millis) {
        // Bounded by wall-clock time, not by the looper's clock; a zero or negative millis runs no
        // step at all.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs until {@code condition} holds (or fails after {@code millis}). */
    public void runUntil(String what, long millis, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each step, so one that already holds returns at once.
        // The timeout is checked only after the condition fails, and its message carries the
        // current screen's texts.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; on screen: " + describe());
            }
            step();
        }
    }

    public <T extends Activity> T runUntilShown(Class<T> screen, long millis) {
        runUntil(screen.getSimpleName(), millis, () -> screen.isInstance(current()));
        return screen.cast(current());
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent next;
        // Each startActivity the app made is queued on the shadow application. Draining the queue
        // here builds and sets up those Activities in the order they were asked for.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            start(next);
        }
        // Walks from the top down, so remove(i) leaves the lower, unvisited indices in place. A
        // finished screen is destroyed, and the screen now on top is resumed unless it is
        // finishing too.
        for (int i = running.size() - 1; i >= 0; i--) {
            Activity activity = running.get(i).get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                running.remove(i).pause().stop().destroy();
                if (!running.isEmpty() && running.get(running.size() - 1).get().isFinishing() == false) {
                    running.get(running.size() - 1).resume();
                }
            }
        }
        if (printScreens) {
            String screen = describe();
            if (!screen.equals(lastScreen)) {
                lastScreen = screen;
                System.out.println(screen);
            }
        }
        // Gives other threads, such as the backend server's, a moment between steps.
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        // Intents without a component, such as deep links, are resolved through the package
        // manager; one that nothing answers is logged and dropped instead of failing the run.
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("[host] no activity answers " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setComponent(component);
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Pauses the old top before the new Activity is created, as a foreground switch would;
        // setup then takes the new one through create, start and resume.
        if (!running.isEmpty() && !running.get(running.size() - 1).get().isFinishing()) {
            running.get(running.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        running.add(controller);
        controller.setup();
    }

    /** The Activity on top that is not finishing, or null. */
    public Activity current() {
        for (int i = running.size() - 1; i >= 0; i--) {
            Activity activity = running.get(i).get();
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /** The dialog showing on top, or null. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed stays the latest one, so the isShowing check filters it out.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps the showing dialog's button ({@code DialogInterface.BUTTON_*}), as a person would. */
    public boolean tapDialog(int which) {
        Dialog dialog = dialog();
        android.widget.Button button = null;
        // Only AlertDialogs of either kind have buttons to find. Any other dialog, no dialog or a
        // hidden button returns false, so callers can try several buttons in turn.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            button = ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        } else if (dialog instanceof android.app.AlertDialog) {
            button = ((android.app.AlertDialog) dialog).getButton(which);
        }
        if (button == null || button.getVisibility() != View.VISIBLE) {
            return false;
        }
        button.performClick();
        return true;
    }

    /** The screen's name and the texts it shows, dialog included. */
    public String describe() {
        Activity activity = current();
        // For example "[screen] MainActivity: | Home | Live", with " [dialog] | OK" appended while
        // a dialog shows.
        StringBuilder out = new StringBuilder("[screen] ")
                .append(activity == null ? "none" : activity.getClass().getSimpleName()).append(':');
        if (activity != null) {
            texts(activity.getWindow().getDecorView(), out);
        }
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            out.append(" [dialog]");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // Skips INVISIBLE and GONE views together with their whole subtree, adds nothing for empty
        // texts, and visits views depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(" | ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
