/*
 * Parses text into a Short in the radix passed to parseRadix, after the inherited stripHexPrefix
 * step; a NumberFormatException is logged as a warning naming the node and gives null.
 */
package com.garlavo.common.parser.converter.primitive;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.NumberAdapter;
import com.garlavo.common.parser.filter.ValueConverter;

public class ShortConverter extends NumberAdapter {

    public ShortConverter(ValueConverter configuration) {
        super(configuration);
    }

    @Override
    protected Object parseRadix(String p, ParserNode node, int radix) {
        return parseShort(p, node, radix);
    }

    protected Short parseShort(String data, ParserNode node, int radix) {
        Short value;
        try {
            // Short.parseShort accepts only -32768..32767, so "40000" with radix 10 fails and
            // yields null, while "7fff" with radix 16 gives 32767.
            value = Short.parseShort(stripHexPrefix(data, radix), radix);
        } catch (NumberFormatException e) {
            CommonParser.getLogger().warn(
                    "Can not parse the data \"{}\" as the type \"{}\" for parameter \"{}\". [Exception:{}]",
                    data, "Short", node, e);
            value = null;
        }
        return value;
    }
}
