/*
 * Creates an empty set for a parameterized Set, HashSet or LinkedHashSet type; the string value is
 * ignored.
 */
package com.garlavo.common.parser.creator.basic;

import com.garlavo.common.parser.creator.InstanceCreator;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class SetCreator implements InstanceCreator {

    @Override
    public Object create(Type type, final String targetKey) {
        return createSet(type, targetKey);
    }

    /**
     * Always true; unsupported types show up as a null result from create.
     */
    @Override
    public boolean accepts(Type type) {
        return true;
    }

    public Set<?> createSet(Type type, final String targetKey) {
        // Set<String> and HashSet<String> yield a HashSet, and LinkedHashSet<String> a
        // LinkedHashSet; the raw Set.class, TreeSet or any other type gives null.
        if (null == type || !(type instanceof ParameterizedType)) {
            return null;
        }

        Type token = ((ParameterizedType) type).getRawType();
        if (LinkedHashSet.class == token) {
            return new LinkedHashSet<>();
        }

        if (Set.class == token || HashSet.class == token) {
            return new HashSet<>();
        }
        return null;
    }

}
