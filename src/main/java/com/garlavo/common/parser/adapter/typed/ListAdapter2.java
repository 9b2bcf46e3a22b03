/*
 * Builds a List from a node's child documents. The element type comes from the node's generic
 * type, the list instance comes from the converter, and each child is read by the adapter for the
 * element type.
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
import java.util.List;

public class ListAdapter2 extends BaseAdapter2 {

    public ListAdapter2(ValueConverter config) {
        super(config);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object readValue(ParsedDocument data, ParserNode node, String key) throws ParseException2 {
        return readListValue(data, node, key);
    }

    /**
     * readList takes the element type as an argument, so it can also be called with a type other
     * than the one derived here.
     */
    protected List<Object> readListValue(ParsedDocument data, ParserNode node,
                                         String key) throws ParseException2 {
        Type listElementType = TypeUtils.getListElementType(node.getType());
        return readList(data, node, key, listElementType);
    }

    @SuppressWarnings("unchecked")
    public List<Object> readList(ParsedDocument data, ParserNode node, String key, Type listElementType)
            throws ParseException2 {
        List<Object> list = null;
        Adapter elementAdapter = findAdapter(listElementType);
        if (null == elementAdapter) {
            return list;
        }
        List<ParsedDocument> documents = data.getChildren(key);
        if (null == documents) {
            return list;
        }
        // The instance comes from the converter with a null value. A missing adapter, missing
        // children or no instance all give null instead of an empty list.
        list = (List<Object>) resolveLegacy(node.getType(), null);
        if (null == list) {
            return list;
        }
        for (int i = 0; i < documents.size(); i++) {
            try {
                // A child that throws is printed and left out, so the list can be shorter than the
                // children: three children with the second failing give two items. Null results
                // are still added.
                Object value = elementAdapter.read(documents.get(i), new ParserNode(listElementType, node.getAnnotations()));
                list.add(value);
            } catch (ParseException2 ex) {
                ex.printStackTrace();
            }
        }
        return list;
    }

}
