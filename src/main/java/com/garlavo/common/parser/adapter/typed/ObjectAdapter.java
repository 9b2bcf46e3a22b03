/*
 * Fills a plain object from a document: the converter creates the instance, then each field of its
 * class and superclasses is read by the adapter for that field's generic type and written by
 * reflection. Every field reads from the object's own document. Per-field failures only log a
 * warning.
 */
package com.garlavo.common.parser.adapter.typed;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.Adapter;
import com.garlavo.common.parser.adapter.BaseAdapter2;
import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.common.parser.filter.ValueConverter;
import com.garlavo.common.parser.reader.ParsedDocument;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ObjectAdapter extends BaseAdapter2<Object> {

    public ObjectAdapter(ValueConverter config) {
        super(config);
    }

    @Override
    protected Object readValue(ParsedDocument data, ParserNode node, String key) throws ParseException2 {
        Object object = null;
        // A null key means data is already the object's document; otherwise the code steps into
        // the child of that name.
        if (null != key) {
            data = data.getChild(key);
        }

        if (null != data) {
            // The instance is created from the node type and the document's string read with a
            // null key; a null instance ends the read with null.
            object = resolve(node.getType(), data.getString(null));
            Field[] fs = null != object ? getAllFields(object.getClass()) : null;
            if (null != fs) {
                for (Field field : fs) {
                    // setAccessible runs before the exclusion check, so excluded fields are made
                    // accessible too.
                    field.setAccessible(true);
                    if (isExcluded(field)) {
                        continue;
                    }

                    Adapter adapter = findAdapter(field.getGenericType());
                    if (null == adapter) {
                        CommonParser.getLogger().warn("An error occurs during parsing the field \"" + field.getName()
                                + "\", can not find the type adapter of this field.");
                        continue;
                    }
                    try {
                        setField(object, field, adapter.read(data, new ParserNode(field)));
                    } catch (ParseException2 ex) {
                        CommonParser.getLogger().warn("Failed to parse data for the parameter {}. exception: {}",
                                key, ex);
                    }
                }
            }

        }

        return object;
    }

    /**
     * Null values are not written, so a field missing from the document keeps its initialised
     * value.
     */
    protected void setField(Object object, Field field, Object value) {
        if (null == object || null == field ||
                // 如果值为null，就不继续了
                null == value) {
            return;
        }
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclass fields come first, then each superclass up to but not including Object.
     * getDeclaredFields also returns static and synthetic fields; only isExcluded filters them.
     */
    public Field[] getAllFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        Class<?> currentClass = clazz;
        // 这里我们剔除Object
        while (null != currentClass && currentClass != Object.class) {
            Field[] super_field = currentClass.getDeclaredFields();
            if (null != super_field) {
                fields.addAll(Arrays.asList(super_field));
            }
            currentClass = currentClass.getSuperclass();
        }
        return fields.toArray(new Field[fields.size()]);
    }

}
