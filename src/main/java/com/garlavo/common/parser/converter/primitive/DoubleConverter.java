/*
 * Parses text into a Double with Double.parseDouble, without a radix; a NumberFormatException is
 * logged as a warning naming the node and is turned into null.
 */
package com.garlavo.common.parser.converter.primitive;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.ValueAdapter;
import com.garlavo.common.parser.filter.ValueConverter;

public class DoubleConverter extends ValueAdapter {

    public DoubleConverter(ValueConverter configuration) {
        super(configuration);
    }

    @Override
    protected Object parse(String p, ParserNode node) {
        return parseDouble(p, node);
    }

    protected Double parseDouble(String data, ParserNode node) {
        Double value;
        try {
            // Forms such as "1e3" (1000.0), "NaN" and "Infinity" are accepted and surrounding
            // whitespace is trimmed; text like "abc" ends in the catch.
            value = Double.parseDouble(data);
        } catch (NumberFormatException e) {
            CommonParser.getLogger().warn(
                    "Can not parse the data \"{}\" as the type \"{}\" for parameter \"{}\". [Exception:{}]",
                    data, "Double", node, e);
            value = null;
        }
        return value;
    }
}
