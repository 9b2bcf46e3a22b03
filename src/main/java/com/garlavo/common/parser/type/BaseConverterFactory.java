/*
 * Base for factories that keep one ValueConverter, fixed at construction, and pass it to each
 * adapter they build through getConfiguration.
 */
package com.garlavo.common.parser.type;

import com.garlavo.common.parser.filter.ValueConverter;

public abstract class BaseConverterFactory implements ConverterFactory {
    private final ValueConverter configuration;

    public BaseConverterFactory(ValueConverter configuration) {
        this.configuration = configuration;
    }

    protected ValueConverter getConfiguration() {
        return configuration;
    }
}
