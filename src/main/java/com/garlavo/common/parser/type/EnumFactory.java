/*
 * Supplies a new EnumAdapter for enum classes and null for other types.
 */
package com.garlavo.common.parser.type;

import com.garlavo.common.parser.adapter.Adapter;
import com.garlavo.common.parser.adapter.typed.EnumAdapter;
import com.garlavo.common.parser.filter.ValueConverter;

import java.lang.reflect.Type;

public class EnumFactory extends BaseConverterFactory {
    public EnumFactory(ValueConverter configuration) {
        super(configuration);
    }

    @Override
    public Adapter create(Type type) {
        // isAssignableFrom also matches Enum.class itself and the subclass made for a constant
        // with a body; a ParameterizedType never matches because only Class is tested.
        return type != null && (type instanceof Class && Enum.class.isAssignableFrom((Class<?>) type))
                ? new EnumAdapter(getConfiguration()) : null;
    }
}
