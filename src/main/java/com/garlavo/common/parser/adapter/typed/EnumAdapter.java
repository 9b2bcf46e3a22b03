/*
 * Reads an enum constant by handing the node's type and the raw string to the shared converter and
 * casting what it returns to Enum. A converter result that is not an Enum fails that cast.
 */
package com.garlavo.common.parser.adapter.typed;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.ValueAdapter;
import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.common.parser.filter.ValueConverter;

public class EnumAdapter extends ValueAdapter {

    public EnumAdapter(ValueConverter config) {
        super(config);
    }

    @Override
    protected Object parse(String oriValue, ParserNode node) throws ParseException2 {
        return parseEnum(oriValue, node);
    }

    protected Enum<?> parseEnum(String oriValue, ParserNode node) throws ParseException2 {
        return (Enum<?>) resolveLegacy(node.getType(), oriValue);
    }

}
