/*
 * Builds a Map with String keys from a node's keyed child documents, reading each value with the
 * adapter the converter returns for the map's value type. The map instance itself comes from the
 * converter for the node's type.
 */
package com.garlavo.common.parser.adapter.typed;

import com.garlavo.common.parser.ParserNode;
import com.garlavo.common.parser.adapter.Adapter;
import com.garlavo.common.parser.adapter.BaseAdapter2;
import com.garlavo.common.parser.exception.ParseException2;
import com.garlavo.common.parser.filter.ValueConverter;
import com.garlavo.common.parser.reader.ParsedDocument;
import com.garlavo.common.parser.types.TypeUtils;

import java.lang.reflect.Type;
import java.util.Map;

public class MapAdapter extends BaseAdapter2 {

    public MapAdapter(ValueConverter config) {
        super(config);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected Object readValue(ParsedDocument data, ParserNode node, String key) throws ParseException2 {
        return readMap(data, node, key);
    }

    // 只支持Key为String的Map
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected Map<String, ?> readMap(ParsedDocument data, ParserNode node, String key)
            throws ParseException2 {
        Map<String, Object> map = null;
        Type keyType = TypeUtils.getMapKeyType(node.getType());
        // 如果Key的类型不是String，返回null
        if (String.class != keyType) {
            return map;
        }
        Type valueType = TypeUtils.getMapValueType(node.getType());
        Adapter adapter = findAdapter(valueType);
        if (null == adapter) {
            return map;
        }
        // getChildMap gives one document per key. A null result here, a missing adapter or no
        // instance all return null rather than an empty map.
        Map<String, ParsedDocument> documents = data.getChildMap(key);
        if (null == documents) {
            return map;
        }
        map = (Map<String, Object>) resolveLegacy(node.getType(), null);
        if (null == map) {
            return null;
        }
        // Keys are copied as they come from the child map. A value that throws is printed and its
        // key left out; a null value is still put.
        for (String currentKey : documents.keySet()) {
            Object value;
            try {
                value = adapter.read(documents.get(currentKey), new ParserNode(valueType, node.getAnnotations()));
                map.put(currentKey, value);
            } catch (ParseException2 ex) {
                ex.printStackTrace();
            }
        }

        return map;
    }

}
