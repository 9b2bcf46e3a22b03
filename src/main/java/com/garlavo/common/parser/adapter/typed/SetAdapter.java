/*
 * Builds a Set from a node's child documents. The set instance comes from the converter, and each
 * child is read by the adapter for the set's element type.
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
import java.util.Set;

public class SetAdapter extends BaseAdapter2 {

    public SetAdapter(ValueConverter config) {
        super(config);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object readValue(ParsedDocument data, ParserNode node, String key) throws ParseException2 {
        return readSet(data, node, key);
    }

    @SuppressWarnings("unchecked")
    protected Set<Object> readSet(ParsedDocument data, ParserNode node, String key)
            throws ParseException2 {
        Set<Object> set = null;
        Type setElementType = TypeUtils.getSetElementType(node.getType());
        Adapter adapter = findAdapter(setElementType);
        if (null == adapter) {
            return set;
        }
        List<ParsedDocument> documents = data.getChildren(key);
        if (null == documents) {
            return set;
        }
        // No adapter, no children or no instance returns null, not an empty set.
        set = (Set<Object>) resolveLegacy(node.getType(), null);
        if (null == set) {
            return set;
        }
        for (int i = 0; i < documents.size(); i++) {
            try {
                // A failing child is printed and skipped. Equal values collapse, so children
                // reading as "a", "a", "b" leave two members; null results are added.
                Object value = adapter.read(documents.get(i), new ParserNode(setElementType, node.getAnnotations()));
                set.add(value);
            } catch (ParseException2 ex) {
                ex.printStackTrace();
            }
        }
        return set;
    }

}
