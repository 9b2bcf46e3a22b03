/*
 * Base for the adapters here: read() works out where in the document a node's value lives, then
 * hands the document and lookup key to the subclass's readValue. The shared ValueConverter
 * supplies instances, element adapters and field filtering. Each helper below returns null or
 * false when no converter was given.
 */
package com.garlavo.common.parser.adapter;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.annotation.JsonField;
import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.common.parser.filter.ValueConverter;
import com.garlavo.common.parser.reader.ParsedDocument;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public abstract class BaseAdapter2<T> implements Adapter<T> {

    /**
     * May be null; each helper checks it before use.
     */
    protected final ValueConverter config;

    public BaseAdapter2(ValueConverter config) {
        this.config = config;
    }

    @Deprecated
    public Object resolveLegacy(Type fieldType, final String value) throws ParseException2 {
        return resolve(fieldType, value);
    }

    public Object resolve(Type fieldType, final String value) throws ParseException2 {
        return null == config ? null : config.fromString(fieldType, value);
    }

    public Adapter findAdapter(Type fieldType) {
        return null == config ? null : config.getAdapter(fieldType);
    }

    /**
     * True only when a converter exists and its accepts returns true for the field; ObjectAdapter
     * skips fields for which this returns true.
     */
    public boolean isExcluded(Field field) {
        return null != config && config.accepts(field);
    }

    @Override
    public final T read(ParsedDocument data, ParserNode node) throws ParseException2 {
        T value = null;
        if (null != data) {
            String key = node.getKey();
            JsonField jsonField = node.getAnnotation2(JsonField.class);
            if (null != jsonField) {
                String[] alternate = jsonField.alternates();
                // An empty alternates array is passed to navigate as null.
                if (null == alternate || alternate.length <= 0) {
                    alternate = null;
                }
                String field = jsonField.name();
                if (null == field || field.isEmpty()) {
                    field = key;
                }
                // navigate receives the document itself as its first argument. A null result ends
                // the read with null.
                data = data.navigate(data, alternate);
                if (null == data) {
                    return value;
                }
                key = field;
            }
            value = readValue(data, node, key);
        }
        return value;
    }

    protected abstract T readValue(ParsedDocument data, ParserNode node, String key) throws ParseException2;

}
