/*
 * Supplies a new MapAdapter for parameterized Map, HashMap or LinkedHashMap types and null for
 * other types.
 */
package com.garlavo.common.parser.type;

import com.garlavo.common.parser.adapter.Adapter;
import com.garlavo.common.parser.adapter.typed.MapAdapter;
import com.garlavo.common.parser.filter.ValueConverter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MapFactory extends BaseConverterFactory {
    public MapFactory(ValueConverter configuration) {
        super(configuration);
    }

    @Override
    public Adapter create(Type type) {
        // Only parameterized types get past this test, so raw Map.class gets null here even though
        // it names a map.
        if (type != null && type instanceof ParameterizedType) {
            Type rawType = ((ParameterizedType) type).getRawType();
            // The raw type is compared by identity, so other map classes such as TreeMap, or
            // subclasses, give null; the key and value type arguments are not examined.
            if (Map.class == rawType
                    || HashMap.class == rawType
                    || LinkedHashMap.class == rawType) {
                return new MapAdapter(getConfiguration());
            }
        }
        return null;
    }
}
