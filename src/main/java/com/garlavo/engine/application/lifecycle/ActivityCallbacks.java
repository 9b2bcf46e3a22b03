/*
 * Delivers activity lifecycle events to listeners the app supplies, using one of two strategies
 * picked once when the class loads. On the framework path each listener is wrapped and handed to
 * the Application, which calls it directly; on the legacy path listeners collect in a
 * CallbackDispatcher and hear events only when something calls the dispatcher returned by
 * getCallbacks. ActivityLifecycleAdapter turns the raw event stream into first and last
 * transitions by counting activities per stage.
 */
package com.garlavo.engine.application.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * A class helping on dispatch lifecycle events of Activity.
 *
 */
@SuppressWarnings("unused")
public final class ActivityCallbacks {

    /**
     * Shared by every static call, so register and getCallbacks always act on whichever
     * implementation the static block chose.
     */
    static CallbacksImpl impl;

    // The framework callbacks exist from API 14 on; older platforms use a manual dispatcher.
    static {
        if (Build.VERSION.SDK_INT >= 14) {
            impl = new FrameworkCallbacksImpl();
        } else {
            impl = new LegacyCallbacksImpl();
        }
    }

    /**
     * Register a listener for all Activities in the given application.
     */
    public static void register(Application application, LifecycleListener listener) {
        // The framework path uses the application and wraps the listener; the legacy path ignores
        // the application argument.
        impl.register(application, listener);
    }

    /**
     * Returns the dispatcher which forwards events to the registered listeners, or null when the
     * platform's own activity lifecycle callbacks are in use.
     */
    public static LifecycleListener getCallbacks() {
        return impl.getDispatcher();
    }

    /**
     * Each Activity has its own lifecycle, and this listener interface is targeted to handle them
     * all together. Whenever an Activity has interesting changes, you will get a callback.
     */
    @SuppressWarnings("unused")
    public interface LifecycleListener {
        void onCreated(Activity activity, Bundle bundle);

        void onSaveState(Activity activity, Bundle outState);

        void onStarted(Activity activity);

        void onResumed(Activity activity);

        void onPaused(Activity activity);

        void onStopped(Activity activity);

        void onDestroyed(Activity activity);
    }

    /**
     * A simplified adapter for the purpose of monitoring currently living activities.
     */
    @SuppressWarnings("unused")
    public static class ActivityLifecycleAdapter implements LifecycleListener {

        /**
         * Each counter rises on an opening event and falls on its matching closing event, so it
         * tracks how many activities sit in that stage; the hooks fire only on moves between zero
         * and one.
         */
        private int createCount = 0;
        private int startCount = 0;
        private int resumeCount = 0;

        @Override
        public void onCreated(Activity activity, Bundle bundle) {
            // Example: A created (0 to 1, onFirstCreated(A)), B created (1 to 2, no hook), A
            // destroyed (2 to 1), B destroyed (1 to 0, onLastDestroyed(B)). Testing before the
            // increment means zero still says no activity existed yet.
            if (0 == createCount) {
                onFirstCreated(activity, bundle);
            }
            ++createCount;
        }

        @Override
        public void onDestroyed(Activity activity) {
            // Decrementing first makes zero mean the last one just went away; the count assumes
            // each destroy matches a create it already counted.
            --createCount;
            if (0 == createCount) {
                onLastDestroyed(activity);
            }
        }

        @Override
        public void onStarted(Activity activity) {
            if (0 == startCount) {
                onFirstStarted(activity);
            }
            ++startCount;
        }

        @Override
        public void onStopped(Activity activity) {
            --startCount;
            if (0 == startCount) {
                onLastStopped(activity);
            }
        }

        @Override
        public void onResumed(Activity activity) {
            if (0 == resumeCount) {
                onFirstResumed(activity);
            }
            ++resumeCount;
        }

        @Override
        public void onPaused(Activity activity) {
            --resumeCount;
            if (0 == resumeCount) {
                onLastPaused(activity);
            }
        }

        /**
         * Saving state changes no count, so there is nothing to track here.
         */
        @Override
        public void onSaveState(Activity activity, Bundle outState) {

        }

        /**
         * The first and last hooks do nothing by default; a subclass overrides only the ones it
         * needs.
         */
        public void onFirstCreated(Activity activity, Bundle state) {

        }

        public void onFirstStarted(Activity activity) {

        }

        public void onFirstResumed(Activity activity) {

        }

        public void onLastPaused(Activity activity) {

        }

        public void onLastStopped(Activity activity) {

        }

        public void onLastDestroyed(Activity activity) {

        }

    }

    /**
     * Forwards every lifecycle event to each of the registered listeners.
     */
    public static final class CallbackDispatcher implements LifecycleListener {

        /**
         * Guarded by its own monitor in add and snapshot; the event methods iterate a copy, never
         * this list.
         */
        private final ArrayList<LifecycleListener> listeners = new ArrayList<>();

        /**
         * Package-private, so only code in this package, such as LegacyCallbacksImpl, creates one.
         */
        CallbackDispatcher() {
        }

        /**
         * No duplicate check: a listener added twice receives every event twice.
         */
        void add(LifecycleListener listener) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        /**
         * Copies under the lock and returns null for an empty list so callers skip the loop.
         * Listeners then run on the copy with the lock released, so one may register another
         * without a ConcurrentModificationException, and the new listener starts with the next
         * event.
         */
        private Object[] snapshot() {
            synchronized (listeners) {
                return (listeners.size() > 0 ? listeners.toArray() : null);
            }
        }

        /**
         * Every event method below follows this pattern: take a snapshot, then call the same
         * method on each listener in registration order.
         */
        @Override
        public void onCreated(Activity activity, Bundle bundle) {
            final Object[] array = snapshot();
            if (null != array) {
                for (Object o : array) {
                    ((LifecycleListener) o).onCreated(activity, bundle);
                }
            }
        }

        @Override
        public void onStarted(Activity activity) {
            final Object[] array = snapshot();
            if (null != array) {
                for (Object o : array) {
                    ((LifecycleListener) o).onStarted(activity);
                }
            }
        }

        @Override
        public void onResumed(Activity activity) {
            final Object[] array = snapshot();
            if (null != array) {
                for (Object o : array) {
                    ((LifecycleListener) o).onResumed(activity);
                }
            }
        }

        @Override
        public void onPaused(Activity activity) {
            final Object[] array = snapshot();
            if (null != array) {
                for (Object o : array) {
                    ((LifecycleListener) o).onPaused(activity);
                }
            }
        }

        @Override
        public void onStopped(Activity activity) {
            final Object[] array = snapshot();
            if (null != array) {
                for (Object o : array) {
                    ((LifecycleListener) o).onStopped(activity);
                }
            }
        }

        @Override
        public void onSaveState(Activity activity, Bundle outState) {
            final Object[] array = snapshot();
            if (null != array) {
                for (Object o : array) {
                    ((LifecycleListener) o).onSaveState(activity, outState);
                }
            }
        }

        @Override
        public void onDestroyed(Activity activity) {
            final Object[] array = snapshot();
            if (null != array) {
                for (Object o : array) {
                    ((LifecycleListener) o).onDestroyed(activity);
                }
            }
        }
    }

    /**
     * Uses the framework's activity lifecycle callbacks; there is no dispatcher in this case.
     */
    @TargetApi(14)
    static class FrameworkCallbacksImpl implements CallbacksImpl {

        /**
         * Null tells getCallbacks callers that the platform delivers events itself, so there is no
         * dispatcher to drive.
         */
        @Override
        public CallbackDispatcher getDispatcher() {
            return null;
        }

        @Override
        public void register(Application application, LifecycleListener listener) {
            // A null listener is dropped here, and each accepted one gets a fresh wrapper.
            if (listener != null) {
                application.registerActivityLifecycleCallbacks(new ListenerWrapper(listener));
            }
        }

        static class ListenerWrapper implements Application.ActivityLifecycleCallbacks {

            private final LifecycleListener listener;

            ListenerWrapper(LifecycleListener listener) {
                this.listener = listener;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                listener.onCreated(activity, bundle);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                listener.onStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                listener.onResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                listener.onPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                listener.onStopped(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                listener.onSaveState(activity, bundle);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                listener.onDestroyed(activity);
            }

            /**
             * Two wrappers are equal only when they hold the identical listener object, not merely
             * an equal one; equal wrappers therefore share one listener, which keeps this in step
             * with hashCode.
             */
            @Override
            public boolean equals(Object o) {
                boolean result = true;
                if (this != o) {
                    if (!(o instanceof ListenerWrapper)) {
                        result = false;
                    } else if (((ListenerWrapper) o).listener != listener) {
                        result = false;
                    }
                }
                return result;
            }

            @Override
            public int hashCode() {
                return listener.hashCode();
            }
        }
    }

    /**
     * Collects the listeners in a dispatcher for platforms without framework callbacks.
     */
    static class LegacyCallbacksImpl implements CallbacksImpl {

        /**
         * Created along with the impl and kept for its lifetime, so every register call and
         * getCallbacks share this one instance.
         */
        private final CallbackDispatcher dispatcher = new CallbackDispatcher();

        @Override
        public CallbackDispatcher getDispatcher() {
            return dispatcher;
        }

        @Override
        public void register(Application application, LifecycleListener listener) {
            dispatcher.add(listener);
        }
    }

    interface CallbacksImpl {
        CallbackDispatcher getDispatcher();

        void register(Application application, LifecycleListener listener);
    }

}
