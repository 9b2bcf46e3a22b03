/*
 * Parses text into a Long in the radix passed to parseRadix, after the inherited stripHexPrefix
 * step; a NumberFormatException is logged as a warning naming the node and gives null.
 */
package com.garlavo.common.parser.converter.primitive;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.NumberAdapter;
import com.garlavo.common.parser.filter.ValueConverter;

public class LongConverter extends NumberAdapter {

    public LongConverter(ValueConverter configuration) {
        super(configuration);
    }

    @Override
    protected Object parseRadix(String p, ParserNode node, int radix) {
        return parseLong(p, node, radix);
    }

    protected Long parseLong(String data, ParserNode node, int radix) {
        Long value;
        try {
            // "9223372036854775807" is the largest value that parses with radix 10, and one more
            // fails into the catch; "-ff" with radix 16 gives -255.
            value = Long.parseLong(stripHexPrefix(data, radix), radix);
        } catch (NumberFormatException e) {
            CommonParser.getLogger().warn(
                    "Can not parse the data \"{}\" as the type \"{}\" for parameter \"{}\". [Exception:{}]",
                    data, "Long", node, e);
            value = null;
        }
        return value;
    }
}
