/*
 * Number adapters pick a radix from the node, then pass the string that ValueAdapter already
 * fetched to parseRadix.
 */
package com.garlavo.common.parser.adapter;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.annotation.JsonIndexed;
import com.garlavo.common.parser.filter.ValueConverter;

public abstract class NumberAdapter<T> extends ValueAdapter<T> {

    public NumberAdapter(ValueConverter config) {
        super(config);
    }

    @Override
    protected final T parse(String oriValue, ParserNode node) {
        // Radix is 10 unless @JsonIndexed supplies a positive index; 0 or a negative index keeps
        // 10, and index 16 selects hex.
        int radix = 10;
        JsonIndexed indexed = node.getAnnotation2(JsonIndexed.class);
        if (null != indexed) {
            int index = indexed.index();
            if (index > 0) {
                radix = index;
            }
        }

        return parseRadix(oriValue, node, radix);

    }

    protected abstract T parseRadix(String oriValue, ParserNode node, int radix);

    /**
     * Only radix 16 drops a leading 0x or 0X: "0x1F" becomes "1F", while at radix 10 it stays
     * "0x1F"; null stays null.
     */
    protected String stripHexPrefix(String oriValue, int radix) {
        String value = null;
        if (null == oriValue) {
            return value;
        }
        value = oriValue;
        if (radix == 0x10) {
            if (value.startsWith("0x") || value.startsWith("0X")) {
                value = value.substring(2);
            }
        }
        return value;
    }
}
