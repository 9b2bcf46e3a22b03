/*
 * Returns the document's raw string unchanged, so empty and whitespace-only strings pass through
 * as they are; null never reaches parse because ValueAdapter returns null first.
 */
package com.garlavo.common.parser.adapter.typed;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.ValueAdapter;
import com.garlavo.common.parser.filter.ValueConverter;

public class StringAdapter extends ValueAdapter {

    public StringAdapter(ValueConverter config) {
        super(config);
    }

    @Override
    protected Object parse(String oriValue, ParserNode node) {
        return parseString(oriValue, node);
    }

    protected String parseString(String oriValue, ParserNode node) {
        return oriValue;
    }

}
