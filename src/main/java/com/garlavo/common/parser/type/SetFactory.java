/*
 * Supplies a new SetAdapter for parameterized Set, HashSet or LinkedHashSet types and null for
 * other types.
 */
package com.garlavo.common.parser.type;

import com.garlavo.common.parser.adapter.Adapter;
import com.garlavo.common.parser.adapter.typed.SetAdapter;
import com.garlavo.common.parser.filter.ValueConverter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class SetFactory extends BaseConverterFactory {
    public SetFactory(ValueConverter configuration) {
        super(configuration);
    }

    @Override
    public Adapter create(Type type) {
        // Only parameterized types get past this test, so raw Set.class gets null here even though
        // it names a set.
        if (type != null && type instanceof ParameterizedType) {
            Type rawType = ((ParameterizedType) type).getRawType();
            // The raw type is compared by identity, so other set classes such as TreeSet, or
            // subclasses, give null; the element type argument is not examined.
            if (Set.class == rawType
                    || HashSet.class == rawType
                    || LinkedHashSet.class == rawType) {
                return new SetAdapter(getConfiguration());
            }
        }
        return null;
    }
}
