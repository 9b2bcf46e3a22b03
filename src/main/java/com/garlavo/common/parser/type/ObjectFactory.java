/*
 * Supplies a new ObjectAdapter each time a type matches.
 */
package com.garlavo.common.parser.type;

import com.garlavo.common.parser.adapter.Adapter;
import com.garlavo.common.parser.adapter.typed.ObjectAdapter;
import com.garlavo.common.parser.filter.ValueConverter;

import java.lang.reflect.Type;

/**
 * Matches any non-array class type.
 */
public class ObjectFactory extends BaseConverterFactory {
    public ObjectFactory(ValueConverter configuration) {
        super(configuration);
    }

    @Override
    public Adapter create(Type type) {
        // No other test is made, so String.class, int.class, enum classes and raw List.class all
        // match; only array classes and non-Class types such as parameterized types give null.
        return type != null && (type instanceof Class && !((Class<?>) type).isArray())
                ? new ObjectAdapter(getConfiguration()) : null;
    }
}
