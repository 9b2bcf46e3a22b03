/*
 * Supplies an ArrayAdapter for array types and null for every other type.
 */
package com.garlavo.common.parser.type;

import com.garlavo.common.parser.adapter.Adapter;
import com.garlavo.common.parser.adapter.typed.ArrayAdapter;
import com.garlavo.common.parser.filter.ValueConverter;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

public class ArrayFactory extends BaseConverterFactory {

    public ArrayFactory(ValueConverter configuration) {
        super(configuration);
    }

    @Override
    public Adapter create(Type type) {
        // Class arrays such as int[].class and generic arrays such as T[] or List<String>[] both
        // match, and a new ArrayAdapter is built on each matching call.
        return type != null && ((type instanceof Class && ((Class<?>) type).isArray()) || type instanceof GenericArrayType)
                ? new ArrayAdapter(getConfiguration()) : null;
    }
}
