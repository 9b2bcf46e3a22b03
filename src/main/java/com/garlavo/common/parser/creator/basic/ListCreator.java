/*
 * Creates an empty list for a parameterized List, ArrayList or LinkedList type; the string value
 * is ignored.
 */
package com.garlavo.common.parser.creator.basic;

import com.garlavo.common.parser.creator.InstanceCreator;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ListCreator implements InstanceCreator {

    @Override
    public Object create(Type type, final String targetKey) {
        return createList(type, targetKey);
    }

    /**
     * Always true; unsupported types show up as a null result from create.
     */
    @Override
    public boolean accepts(Type type) {
        return true;
    }

    public List<?> createList(Type type, final String targetKey) {
        // Only parameterized types are handled: List<String> yields an ArrayList and
        // LinkedList<String> a LinkedList, while the raw List.class or Collection<String> gives
        // null.
        if (null == type || !(type instanceof ParameterizedType)) {
            return null;
        }

        Type token = ((ParameterizedType) type).getRawType();
        if (LinkedList.class == token) {
            return new LinkedList<>();
        }

        if (List.class == token || ArrayList.class == token) {
            return new ArrayList<>();
        }
        return null;
    }

}
