/*
 * Scalar adapters share one read path: fetch the node's string from the document, then let the
 * subclass convert it.
 */
package com.garlavo.common.parser.adapter;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.annotation.JsonSkip;
import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.common.parser.filter.ValueConverter;
import com.garlavo.common.parser.reader.ParsedDocument;

public abstract class ValueAdapter<T> extends BaseAdapter2<T> {

    public ValueAdapter(ValueConverter config) {
        super(config);
    }

    @Override
    protected final T readValue(ParsedDocument data, ParserNode node, String key) throws ParseException2 {
        JsonSkip anno = (JsonSkip) node.getAnnotation2(JsonSkip.class);
        // With @JsonSkip, getString receives null instead of the key. A null string returns null,
        // so parse never sees null.
        String oriValue = data.getString(null == anno ? key : null);
        T value = oriValue == null ? null : parse(oriValue, node);
        return value;
    }

    protected abstract T parse(String oriValue, ParserNode node) throws ParseException2;

}
