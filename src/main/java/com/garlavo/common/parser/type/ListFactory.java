/*
 * Supplies a new ListAdapter2 for parameterized List, ArrayList or LinkedList types and null for
 * other types.
 */
package com.garlavo.common.parser.type;

import com.garlavo.common.parser.adapter.Adapter;
import com.garlavo.common.parser.adapter.typed.ListAdapter2;
import com.garlavo.common.parser.filter.ValueConverter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ListFactory extends BaseConverterFactory {
    public ListFactory(ValueConverter configuration) {
        super(configuration);
    }

    @Override
    public Adapter create(Type type) {
        // Only parameterized types get past this test, so raw List.class gets null here even
        // though it names a list.
        if (type != null && type instanceof ParameterizedType) {
            Type rawType = ((ParameterizedType) type).getRawType();
            // The raw type is compared by identity, so other list classes such as Vector, or
            // subclasses, give null; the element type argument is not examined.
            if (List.class == rawType
                    || ArrayList.class == rawType
                    || LinkedList.class == rawType) {
                return new ListAdapter2(getConfiguration());
            }
        }
        return null;
    }
}
