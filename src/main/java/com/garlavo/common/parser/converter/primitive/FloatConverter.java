/*
 * Parses text into a Float with Float.parseFloat, without a radix; a NumberFormatException is
 * logged as a warning naming the node and becomes null.
 */
package com.garlavo.common.parser.converter.primitive;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.ValueAdapter;
import com.garlavo.common.parser.filter.ValueConverter;

public class FloatConverter extends ValueAdapter {

    public FloatConverter(ValueConverter configuration) {
        super(configuration);
    }

    @Override
    protected Object parse(String p, ParserNode node) {
        return parseFloat(p, node);
    }

    protected Float parseFloat(String data, ParserNode node) {
        Float value;
        try {
            // Overflow does not throw: "3.5e38" is beyond the float range and yields Infinity, and
            // "1e-50" rounds to 0.0; only malformed text reaches the catch.
            value = Float.parseFloat(data);
        } catch (NumberFormatException e) {
            CommonParser.getLogger().warn(
                    "Can not parse the data \"{}\" as the type \"{}\" for parameter \"{}\". [Exception:{}]",
                    data, "Float", node, e);
            value = null;
        }
        return value;
    }
}
