/*
 * Converts text to a Boolean via parse, convertValue and parseBoolean, each overridable; node is
 * not used.
 */
package com.garlavo.common.parser.converter.primitive;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.ValueAdapter;
import com.garlavo.common.parser.filter.ValueConverter;

public class BooleanConverter extends ValueAdapter {

    public BooleanConverter(ValueConverter configuration) {
        super(configuration);
    }

    @Override
    protected Object parse(String p, ParserNode node) {
        return convertValue(p, node);
    }

    protected Boolean convertValue(String data, ParserNode node) {
        return parseBoolean(data);
    }

    protected Boolean parseBoolean(String data) {
        // The match ignores case, so "TRUE" gives true and "False" gives false; any other text,
        // null included, gives null rather than an exception.
        return "true".equalsIgnoreCase(data) ? Boolean.TRUE
                : ("false".equalsIgnoreCase(data) ? Boolean.FALSE : null);
    }
}
