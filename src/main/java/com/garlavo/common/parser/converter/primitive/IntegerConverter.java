/*
 * Parses text into an Integer in the radix passed to parseRadix, after the inherited
 * stripHexPrefix step; a NumberFormatException is logged as a warning naming the node and gives
 * null.
 */
package com.garlavo.common.parser.converter.primitive;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.NumberAdapter;
import com.garlavo.common.parser.filter.ValueConverter;

public class IntegerConverter extends NumberAdapter {

    public IntegerConverter(ValueConverter configuration) {
        super(configuration);
    }

    @Override
    protected Object parseRadix(String p, ParserNode node, int radix) {
        return parseInteger(p, node, radix);
    }

    protected Integer parseInteger(String data, ParserNode node, int radix) {
        Integer value;
        try {
            // The range is -2147483648..2147483647, so "2147483648" with radix 10 fails and yields
            // null, while "ff" with radix 16 yields 255.
            value = Integer.parseInt(stripHexPrefix(data, radix), radix);
        } catch (NumberFormatException e) {
            CommonParser.getLogger().warn(
                    "Can not parse the data \"{}\" as the type \"{}\" for parameter \"{}\". [Exception:{}]",
                    data, "Integer", node, e);
            value = null;
        }
        return value;
    }

}
