/*
 * Fallback creator that builds an instance of a concrete class through its no-argument
 * constructor; the string value is ignored.
 */
package com.garlavo.common.parser.creator.basic;

import com.garlavo.common.parser.creator.InstanceCreator;
import com.garlavo.common.parser.exception.ParseException2;

import java.lang.reflect.Type;

public class DefaultCreator implements InstanceCreator<Object> {

    /**
     * Claims every type; create returns null for the types it cannot build.
     */
    @Override
    public boolean accepts(Type type) {
        return true;
    }

    @Override
    public Object create(Type type, final String targetKey) throws ParseException2 {
        Object obj = null;
        if (null != type && type instanceof Class<?>) {
            // Primitives fail isAssignableFrom from Object, so int.class returns null, as do
            // arrays, enums, interfaces and annotations. Parameterized and other non-Class types
            // also give null.
            if (!Object.class.isAssignableFrom((Class<?>) type)
                    || ((Class<?>) type).isArray()
                    || ((Class<?>) type).isEnum()
                    || ((Class<?>) type).isInterface()
                    || ((Class<?>) type).isAnnotation()) {
                return null;
            }

            try {
                // A class that is abstract or has no accessible no-argument constructor throws,
                // and the error is rewrapped as ParseException2.
                obj = ((Class<?>) type).newInstance();
            } catch (InstantiationException e) {
                throw new ParseException2("there are some errors occurred, while creating the instance of type \"" + type + "\", maybe you should add a InstanceCreator for this type.", e);
            } catch (IllegalAccessException e) {
                throw new ParseException2("there are some errors occurred, while creating the instance of type \"" + type + "\", maybe you should add a InstanceCreator for this type.", e);
            }
        }
        return obj;
    }

}
