/*
 * Every level method funnels into log, which first asks on whether the level passes. on reads the
 * shared volatile control once into a local, so a concurrent setLogControl cannot swap it between
 * the null check and isLoggable. Passing calls are formatted by slf4j's MessageFormatter, which
 * splits off a trailing Throwable, whose stack trace is then appended after a newline.
 */
package org.slf4j.impl;

import android.util.Log;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * Stand-in for the app maker's slf4j binding for Android (not served by any registry): an slf4j
 * logger writing to android.util.Log under its name, for the levels that the control set with
 * setLogControl lets through (all of them while none is set).
 */
public class NLslfLog extends MarkerIgnoringBase {

    private static volatile NLslfLogControl control;

    public static void setLogControl(NLslfLogControl logControl) {
        control = logControl;
    }

    NLslfLog(String name) {
        this.name = name;
    }

    private boolean on(int level) {
        final NLslfLogControl current = control;
        return current == null || current.isLoggable(name, level);
    }

    private void log(int level, String format, Object... args) {
        if (on(level)) {
            final FormattingTuple tuple = MessageFormatter.arrayFormat(format, args);
            final Throwable t = tuple.getThrowable();
            final String message = String.valueOf(tuple.getMessage());
            Log.println(level, name, t == null ? message : message + '\n' + Log.getStackTraceString(t));
        }
    }

    public boolean isTraceEnabled() { return on(Log.VERBOSE); }
    public void trace(String msg) { log(Log.VERBOSE, msg); }
    public void trace(String format, Object arg) { log(Log.VERBOSE, format, arg); }
    public void trace(String format, Object arg1, Object arg2) { log(Log.VERBOSE, format, arg1, arg2); }
    public void trace(String format, Object... arguments) { log(Log.VERBOSE, format, arguments); }
    public void trace(String msg, Throwable t) { log(Log.VERBOSE, msg, t); }

    public boolean isDebugEnabled() { return on(Log.DEBUG); }
    public void debug(String msg) { log(Log.DEBUG, msg); }
    public void debug(String format, Object arg) { log(Log.DEBUG, format, arg); }
    public void debug(String format, Object arg1, Object arg2) { log(Log.DEBUG, format, arg1, arg2); }
    public void debug(String format, Object... arguments) { log(Log.DEBUG, format, arguments); }
    public void debug(String msg, Throwable t) { log(Log.DEBUG, msg, t); }

    public boolean isInfoEnabled() { return on(Log.INFO); }
    public void info(String msg) { log(Log.INFO, msg); }
    public void info(String format, Object arg) { log(Log.INFO, format, arg); }
    public void info(String format, Object arg1, Object arg2) { log(Log.INFO, format, arg1, arg2); }
    public void info(String format, Object... arguments) { log(Log.INFO, format, arguments); }
    public void info(String msg, Throwable t) { log(Log.INFO, msg, t); }

    public boolean isWarnEnabled() { return on(Log.WARN); }
    public void warn(String msg) { log(Log.WARN, msg); }
    public void warn(String format, Object arg) { log(Log.WARN, format, arg); }
    public void warn(String format, Object arg1, Object arg2) { log(Log.WARN, format, arg1, arg2); }
    public void warn(String format, Object... arguments) { log(Log.WARN, format, arguments); }
    public void warn(String msg, Throwable t) { log(Log.WARN, msg, t); }

    public boolean isErrorEnabled() { return on(Log.ERROR); }
    public void error(String msg) { log(Log.ERROR, msg); }
    public void error(String format, Object arg) { log(Log.ERROR, format, arg); }
    public void error(String format, Object arg1, Object arg2) { log(Log.ERROR, format, arg1, arg2); }
    public void error(String format, Object... arguments) { log(Log.ERROR, format, arguments); }
    public void error(String msg, Throwable t) { log(Log.ERROR, msg, t); }
}
