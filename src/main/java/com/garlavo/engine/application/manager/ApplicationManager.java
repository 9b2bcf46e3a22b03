package com.garlavo.engine.application.manager;

import android.app.Application;

import com.garlavo.engine.application.AppComponent;

import java.util.Set;

public final class ApplicationManager extends AppComponent {
    private Set<ApplicationReadyListener> listeners;
    private boolean initialized;

    /**
     * Gets the <tt>ApplicationManager</tt> component instance.
     *
     * @return The <tt>ApplicationManager</tt> component instance.
     */
    public static ApplicationManager getInstance() {
        // The cast assumes the component registered under "lib.manager.application" is this class;
        // any other type there throws ClassCastException.
        return (ApplicationManager) ApplicationManager.ComponentRegistry.get("lib.manager.application");
    }

    @Override
    protected void onInit(Application application) {
        super.onInit(application);
    }

    /**
     * Checks whether this application has been initialized.
     *
     * @return Whether this application has been initialized.
     */
    synchronized public boolean isInitialized() {
        return initialized;
    }

    /**
     * Marks this application as initialized.
     */
    synchronized public void markInitialized() {
        // Only the first change from false to true notifies listeners; further calls do nothing
        // until reset(). Listeners run while this monitor is held, so other threads calling
        // isInitialized() wait until they return.
        if (!initialized) {
            initialized = true;
            notifyListeners();
        }
    }

    /**
     * Resets the initialized state.
     */
    synchronized public void reset() {
        // Clearing the flag notifies nobody; the next markInitialized() call notifies listeners
        // again.
        initialized = false;
    }

    /**
     * Notifies listeners.
     */
    protected void notifyListeners() {
        Object[] listenerArray;

        // Copy listeners.
        synchronized (this) {
            // Snapshot taken under the lock so listeners run on the array and can change the set
            // during their callback.
            Set<ApplicationReadyListener> copy = listeners;
            if (copy != null && copy.size() > 0) {
                listenerArray = copy.toArray();
            } else {
                listenerArray = null;
            }
        }

        // Notify listeners.
        if (listenerArray != null) {
            for (Object listener : listenerArray) {
                ((ApplicationReadyListener) listener).onApplicationReady(this);
            }
        }
    }

    /**
     * Listener for application status.
     */
    public static interface ApplicationReadyListener {
        /**
         * Will be called when application has been initialized.
         *
         * @param manager The application manager which triggers this call.
         */
        void onApplicationReady(ApplicationManager manager);
    }
}
