/*
 * Parses text into a Byte in the radix passed to parseRadix, after the inherited stripHexPrefix
 * step; a NumberFormatException is logged as a warning naming the node and gives null.
 */
package com.garlavo.common.parser.converter.primitive;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.NumberAdapter;
import com.garlavo.common.parser.filter.ValueConverter;

public class ByteConverter extends NumberAdapter {
    public ByteConverter(ValueConverter configuration) {
        super(configuration);
    }

    @Override
    protected Object parseRadix(String p, ParserNode node, int radix) {
        return parseByte(p, node, radix);
    }

    protected Byte parseByte(String data, ParserNode node, int radix) {
        Byte value;
        try {
            // Byte.parseByte accepts only -128..127, so "200" with radix 10 lands in the catch and
            // yields null, while "7f" with radix 16 yields 127.
            value = Byte.parseByte(stripHexPrefix(data, radix), radix);
        } catch (NumberFormatException e) {
            CommonParser.getLogger().warn(
                    "Can not parse the data \"{}\" as the type \"{}\" for parameter \"{}\". [Exception:{}]",
                    data, "Byte", node, e);
            value = null;
        }
        return value;
    }
}
