/*
 * Builds a Java array from a node's child documents, reading each child with the adapter that the
 * converter returns for the component type. The array size equals the child count, and elements
 * that fail or read as null keep the array's default value.
 */
package com.garlavo.common.parser.adapter.typed;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.Adapter;
import com.garlavo.common.parser.adapter.BaseAdapter2;
import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.common.parser.filter.ValueConverter;
import com.garlavo.common.parser.reader.ParsedDocument;
import com.garlavo.common.parser.types.TypeUtils;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class ArrayAdapter extends BaseAdapter2<Object> {

    public ArrayAdapter(ValueConverter config) {
        super(config);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object readValue(ParsedDocument data, ParserNode node, String key) throws ParseException2 {
        Object array = null;
        // A missing component adapter or a missing children list yields null rather than an empty
        // array.
        Type componentType = TypeUtils.getArrayComponentType(node.getType());
        Adapter adapter = findAdapter(componentType);
        if (null == adapter) {
            return array;
        }
        List<ParsedDocument> documents = data.getChildren(key);
        if (null == documents) {
            return array;
        }

        // A plain class, or the raw class of a parameterized component type, can be allocated; any
        // other component type leaves array null and throws below.
        if (componentType instanceof Class<?>) {
            array = Array.newInstance((Class<?>) componentType, documents.size());
        } else if (componentType instanceof ParameterizedType) {
            Type type = ((ParameterizedType) componentType).getRawType();
            array = type == null || !(type instanceof Class<?>) ? null : Array.newInstance((Class<?>) type, documents.size());
        }

        if (null == array) {
            throw new ParseException2("Create instance error!!! Can NOT create the instance of node \"" + node + "\"");
        }

        for (int i = 0; i < documents.size(); i++) {
            try {
                // Element nodes take the component type and reuse the array node's annotations.
                // Null results are skipped because Array.set rejects null on a primitive array,
                // and failures are only printed: with three children where the middle one fails,
                // the result is [a, null, c].
                Object value = adapter.read(documents.get(i), new ParserNode(componentType, node.getAnnotations()));
                if (null != value) {
                    Array.set(array, i, value);
                }
            } catch (ParseException2 e) {
                e.printStackTrace();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }
        return array;
    }

}
