/*
 * Creates an empty map for a parameterized Map, HashMap or LinkedHashMap type; the string value is
 * ignored.
 */
package com.garlavo.common.parser.creator.basic;

import com.garlavo.common.parser.creator.InstanceCreator;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MapCreator implements InstanceCreator {

    @Override
    public Object create(Type type, final String targetKey) {
        return createMap(type, targetKey);
    }

    /**
     * Always true; unsupported types show up as a null result from create.
     */
    @Override
    public boolean accepts(Type type) {
        return true;
    }

    @SuppressWarnings({"rawtypes"})
    public Map createMap(Type type, final String targetKey) {
        // Map<String, X> and HashMap<String, X> yield a HashMap, and LinkedHashMap<String, X> a
        // LinkedHashMap; the raw Map.class, TreeMap or any other type gives null.
        if (null == type || !(type instanceof ParameterizedType)) {
            return null;
        }

        Type token = ((ParameterizedType) type).getRawType();
        if (LinkedHashMap.class == token) {
            return new LinkedHashMap();
        }

        if (Map.class == token || HashMap.class == token) {
            return new HashMap<>();
        }
        return null;
    }
}
