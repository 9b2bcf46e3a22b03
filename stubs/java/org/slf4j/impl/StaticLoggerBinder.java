package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app maker's slf4j binding for Android (not served by any registry): binds
 * slf4j-api 1.7 to {@link NLslfLog}, one logger per name.
 */
public class StaticLoggerBinder {

    public static String REQUESTED_API_VERSION = "1.6.99";

    private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

    private final ConcurrentHashMap<String, Logger> loggers = new ConcurrentHashMap<>();

    private final ILoggerFactory factory = new ILoggerFactory() {
        @Override
        public Logger getLogger(String name) {
            Logger logger = loggers.get(name);
            if (logger == null) {
                loggers.putIfAbsent(name, new NLslfLog(name));
                logger = loggers.get(name);
            }
            return logger;
        }
    };

    public static StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    public ILoggerFactory getLoggerFactory() {
        return factory;
    }

    public String getLoggerFactoryClassStr() {
        return NLslfLog.class.getName();
    }
}
