/*
 * Contract for storing playback preferences (strategy, bandwidth, caption type and language), plus
 * an implementation backed by SharedPreferences. The implementation keeps one preferences file per
 * instance, with separate names for video and audio, and writes each setting under its own key.
 * Preferred and current values share the same keys, so setting either one overwrites the other.
 * getStrategy rebuilds its result from stored text into one reused PlayerConfig.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.SharedPreferences;

public interface MediaConfigurator {

    void setStrategy(PlayerConfig strategy);

    void setPreferredBandwidth(int preferredBandwidthInBps);

    void setBandwidth(int bandwidthInBps);

    void setPreferredClosedCaption(int preferredClosedCaptionType);

    void setClosedCaption(int closedCaptionType);

    void setPreferredLanguage(String preferredLanguageId, String preferredLanguageName);

    void setLanguage(String languageId, String languageName);

    int getBandwidth();

    int getPreferredBandwidth();

    int getClosedCaption();

    String getLanguage();

    String getLanguageName();

    PlayerConfig getStrategy();

    boolean isAdStitching();

    void reset();

    class SharedPreferencesConfigurator implements MediaConfigurator {

        protected static final String DEFAULT_LANGUAGE = null;
        protected static final String DEFAULT_NAME = null;

        /**
         * Video and audio use different preference files so their settings never overwrite each
         * other.
         */
        public static SharedPreferencesConfigurator forVideo(Context context) {
            return new SharedPreferencesConfigurator(context, "_garlavo_default_media_configurator_video");
        }

        public static SharedPreferencesConfigurator forAudio(Context context) {
            return new SharedPreferencesConfigurator(context, "_garlavo_default_media_configurator_audio");
        }

        /**
         * A single object is reused by every getStrategy call, so a config that was returned
         * earlier changes when getStrategy runs again.
         */
        protected final PlayerConfig strategy = new PlayerConfig();
        protected final SharedPreferences preferences;

        public SharedPreferencesConfigurator(Context context, String prefName) {
            this.preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }

        @Override
        public void setPreferredBandwidth(int bandwidthInBps) {
            setBandwidth(bandwidthInBps);
        }

        @Override
        public void setPreferredClosedCaption(int closedCaptionType) {
            setClosedCaption(closedCaptionType);
        }

        @Override
        public void setPreferredLanguage(String preferredLanguageId, String preferredLanguageName) {
            setLanguage(preferredLanguageId, preferredLanguageName);
        }

        @Override
        public void setStrategy(PlayerConfig config) {
            // The config is stored as its toString text, and getStrategy feeds this text back to
            // parseConfig, so the two formats must match. A null config throws
            // NullPointerException here.
            String s = config.toString();
            preferences.edit()
                    .putString("_strategy", s)
                    .apply();
        }

        @Override
        public void setBandwidth(int bandwidthInBps) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a getBandwidth call right after this sees the new value.
            preferences.edit()
                    .putInt("_bandwidth", bandwidthInBps)
                    .apply();
        }

        @Override
        public void setClosedCaption(int closedCaptionType) {
            preferences.edit()
                    .putInt("_closed_caption", closedCaptionType)
                    .apply();
        }

        @Override
        public void setLanguage(String languageId, String languageName) {
            // Id and name go in one edit, so both change together. A null value removes its key,
            // which then reads back as null.
            preferences.edit()
                    .putString("_language", languageId)
                    .putString("_name", languageName)
                    .apply();
        }

        @Override
        public int getBandwidth() {
            // Returns 0 until a bandwidth has been stored.
            return preferences.getInt("_bandwidth", 0);
        }

        @Override
        public int getPreferredBandwidth() {
            return getBandwidth();
        }

        @Override
        public int getClosedCaption() {
            return readClosedCaption();
        }

        public int readClosedCaption() {
            return preferences.getInt("_closed_caption", 0);
        }

        @Override
        public String getLanguage() {
            return readLanguage();
        }

        public String readLanguage() {
            return preferences.getString("_language", DEFAULT_LANGUAGE);
        }

        @Override
        public String getLanguageName() {
            return readName();
        }

        public String readName() {
            return preferences.getString("_name", DEFAULT_NAME);
        }

        @Override
        public PlayerConfig getStrategy() {
            PlayerConfig config = this.strategy;
            // Clearing first keeps values from an earlier parse out of this one; when no text has
            // been stored, parseConfig receives null.
            config.reset();
            String strategy = preferences.getString("_strategy", null);
            config.parseConfig(strategy);
            return config;
        }

        @Override
        public boolean isAdStitching() {
            return preferences.getBoolean("_ad_stitching", false);
        }

        @Override
        public void reset() {

        }

    }
}
