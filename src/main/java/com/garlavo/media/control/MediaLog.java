/*
 * Static logging front end that forwards debug, info and error messages to one pluggable LogSink
 * while that sink reports itself enabled. Every method except isReady locks on the class, so
 * replacing the sink never overlaps a write.
 */
package com.garlavo.media.control;

public class MediaLog {

    private static boolean ready = false;
    private static LogSink sink;
    private static boolean debugEnabled;

    public static boolean isReady() {
        return ready;
    }

    public synchronized static void setSink(LogSink logSink) {
        sink = logSink;
    }

    public synchronized static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        // This also switches MediaPlayerManager's own logging, so both follow one flag.
        MediaPlayerManager.setLogEnabled(enabled);
    }

    public synchronized static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public synchronized static boolean isSinkActive() {
        return sink != null && sink.isEnabled();
    }

    public synchronized static void logDebug(String tag, CharSequence msg) {
        if (isSinkActive()) {
            // With no sink, or a disabled sink, the message is dropped; a null msg throws here
            // only when the sink is active.
            sink.debug(tag, msg.toString());
        }
    }

    public synchronized static void logInfo(String tag, CharSequence msg) {
        if (isSinkActive()) {
            sink.info(tag, msg.toString());
        }
    }

    public synchronized static void logError(String tag, CharSequence msg) {
        if (isSinkActive()) {
            sink.error(tag, msg.toString());
        }
    }

    public interface LogSink {
        boolean isEnabled();

        void debug(String tag, CharSequence msg);

        void info(String tag, CharSequence msg);

        void error(String tag, CharSequence msg);
    }

}
