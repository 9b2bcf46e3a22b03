/*
 * Keeps the app Resources locale in line with the language chosen by ConfigManager and tells its
 * own listeners when it changes. The language is applied at post-init and again on each system
 * configuration change, without forcing. ConfigManager locale events force it unless silent. After
 * each apply, the resulting locale is passed to DateManager as the format locale. Listeners are
 * notified only for non-silent ConfigManager changes, after any application reset.
 */
package com.garlavo.app.core.application.manager;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.garlavo.engine.application.AppComponent;
import com.garlavo.engine.application.manager.ApplicationManager;
import com.garlavo.engine.application.manager.ConfigManager;
import com.garlavo.engine.application.manager.DateManager;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class LocaleManager extends AppComponent {
    /**
     * Parses to true, so the DateManager format locale is always updated in applyLocale.
     */
    private static final boolean LOG_ENABLED = Boolean.parseBoolean("true");

    /**
     * Created on first registration and guarded by this instance's lock.
     */
    private Set<OnLocaleChangedListener> localeListeners;

    /**
     * Get the singleton of LocaleManager.
     *
     * @return current singleton
     */
    public static LocaleManager getInstance() {
        return (LocaleManager) ComponentRegistry.get("lib.manager.locale");
    }

    @Override
    protected void onPostInit(final Application application) {
        super.onPostInit(application);

        final ConfigManager configManager = ConfigManager.getInstance();
        configManager.addListener(localeListener);
        applyLocale(configManager.getLanguage(), false);
    }

    @SuppressWarnings({"RedundantSuppression", "TypeMayBeWeakened"})
    @Override
    protected void onConfigChanged(final Application application,
                                   final Configuration configuration) {
        super.onConfigChanged(application, configuration);
        // A system configuration change can replace the resources configuration, so the
        // ConfigManager language is applied again without forcing.
        applyLocale(ConfigManager.getInstance().getLanguage(), false);
    }

    public void addOnLocaleChangedListener(final OnLocaleChangedListener listener) {
        if (listener != null) {
            synchronized (this) {
                if (localeListeners == null) {
                    localeListeners = new LinkedHashSet<>();
                }
                localeListeners.add(listener);
            }
        }
    }

    public void removeOnLocaleChangedListener(final OnLocaleChangedListener listener) {
        if (listener != null) {
            synchronized (this) {
                if (localeListeners != null) {
                    localeListeners.remove(listener);
                }
            }
        }
    }

    /**
     * Listeners are copied under the lock and called outside it, so one can add or remove
     * listeners while it is being called.
     */
    private void notifyLocaleChanged() {
        Object[] listeners = null;
        synchronized (this) {
            final Set<OnLocaleChangedListener> localeListeners = this.localeListeners;
            if ((localeListeners != null) && (localeListeners.size() > 0)) {
                listeners = localeListeners.toArray();
            }
        }

        if (listeners != null) {
            for (@SuppressWarnings("ForLoopReplaceableByForEach") int i = 0, length = listeners.length;
                 i < length; i++) {
                ((OnLocaleChangedListener) listeners[i]).onLocaleChanged(this);
            }
        }
    }

    private final ConfigManager.LocaleListener localeListener = new ConfigManager.LocaleListener() {
        @Override
        public void onLocaleChanged(final ConfigManager configManager,
                                    final String language,
                                    final boolean silent,
                                    final boolean reset) {
            // A non-silent change forces the update even when the language matches, and the reset
            // runs before the listeners are notified.
            applyLocale(language, !silent);
            if (reset) {
                ApplicationManager.getInstance().reset();
            }
            if (!silent) {
                notifyLocaleChanged();
            }
        }
    };

    /**
     * The update happens when forced or when the language differs from the current one, ignoring
     * case: current "en" with "EN" is skipped, with "de" updated. The new locale keeps the default
     * locale's country and variant, and a null language, only applied when forced, uses the
     * default locale.
     */
    private void applyLocale(String language, boolean force) {
        final Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        if (force || ((language != null) && (!language.equalsIgnoreCase(configuration.locale.getLanguage())))) {
            configuration = new Configuration(resources.getConfiguration());
            if (language == null) {
                configuration.locale = Locale.getDefault();
            } else {
                final Locale defLocale = Locale.getDefault();
                configuration.locale = new Locale(language, defLocale.getCountry(), defLocale.getVariant());
            }
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        if (LOG_ENABLED) {
            DateManager.getInstance().setFormatLocale(configuration.locale);
        }
    }

    /**
     * Interface implemented to listen to language changes.
     */
    public interface OnLocaleChangedListener {
        /**
         * Called after a non-silent language change from {@link ConfigManager} has been applied.
         *
         * @param manager current {@link LocaleManager} instance
         */
        void onLocaleChanged(LocaleManager manager);
    }
}
