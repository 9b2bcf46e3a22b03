/*
 * Static reflection helpers that extract component, element, key and value types from array types
 * and parameterized collection types. Each helper returns null when the type is null, not
 * parameterized, or of another kind, so callers can try them in turn and test the result.
 */
package com.garlavo.common.parser.types;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TypeUtils {
    /**
     * Handles both plain array classes and generic array types: String[].class gives String.class,
     * and the type of List<String>[] gives List<String>; anything else gives null.
     */
    public static Type getArrayComponentType(Type type) {
        return type == null
                ? null
                : type instanceof Class && ((Class) type).isArray()
                ? ((Class) type).getComponentType()
                : type instanceof GenericArrayType
                ? ((GenericArrayType) type).getGenericComponentType()
                : null;
    }

    /**
     * Returns the first type argument when the raw type is Set or a subtype, so Set<Integer> or
     * HashSet<Integer> gives Integer; a raw Set.class is not a ParameterizedType, so it gives
     * null.
     */
    public static Type getSetElementType(Type type) {
        Type result;
        if (type == null) {
            result = null;
        } else {
            if (type instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) type;
                Type rawType = pt.getRawType();
                Class<?> cls = rawType == null
                        ? null
                        : (rawType instanceof Class)
                        ? ((Class<?>) rawType)
                        : null;
                boolean isSetType = Set.class.isAssignableFrom(cls);
                if (isSetType) {
                    Type[] targetTypes = pt.getActualTypeArguments();
                    if (targetTypes == null || targetTypes.length <= 0) {
                        result = null;
                    } else {
                        // The argument is returned as declared, so it may be a wildcard or a type
                        // variable rather than a Class.
                        result = pt.getActualTypeArguments()[0];
                    }
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Same scheme as getSetElementType, applied to List: List<String> or ArrayList<String> gives
     * String.
     */
    public static Type getListElementType(Type type) {
        Type result;
        if (type == null) {
            result = null;
        } else {
            if (type instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) type;
                Type rawType = pt.getRawType();
                Class<?> cls = rawType == null
                        ? null
                        : (rawType instanceof Class)
                        ? ((Class<?>) rawType)
                        : null;
                boolean isListType = List.class.isAssignableFrom(cls);
                if (isListType) {
                    Type[] targetTypes = pt.getActualTypeArguments();
                    if (targetTypes == null || targetTypes.length <= 0) {
                        result = null;
                    } else {
                        result = pt.getActualTypeArguments()[0];
                    }
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns the first type argument of Map or a subtype, so Map<String, Integer> gives String.
     */
    public static Type getMapKeyType(Type type) {
        Type result;
        if (type == null) {
            result = null;
        } else {
            if (type instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) type;
                Type rawType = pt.getRawType();
                Class<?> cls = rawType == null
                        ? null
                        : (rawType instanceof Class)
                        ? ((Class<?>) rawType)
                        : null;
                boolean isMap = Map.class.isAssignableFrom(cls);
                if (isMap) {
                    Type[] targetTypes = pt.getActualTypeArguments();
                    // A key type needs only one argument, while getMapValueType requires two.
                    if (targetTypes == null || targetTypes.length < 1) {
                        result = null;
                    } else {
                        result = pt.getActualTypeArguments()[0];
                    }
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns the second type argument of Map or a subtype, so Map<String, Integer> gives Integer;
     * fewer than two arguments gives null.
     */
    public static Type getMapValueType(Type type) {
        Type result;
        if (type == null) {
            result = null;
        } else {
            if (type instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) type;
                Type rawType = pt.getRawType();
                Class<?> cls = rawType == null
                        ? null
                        : (rawType instanceof Class)
                        ? ((Class<?>) rawType)
                        : null;
                boolean isMap = Map.class.isAssignableFrom(cls);
                if (isMap) {
                    Type[] targetTypes = pt.getActualTypeArguments();
                    if (targetTypes == null || targetTypes.length < 2) {
                        result = null;
                    } else {
                        result = pt.getActualTypeArguments()[1];
                    }
                } else {
                    result = null;
                }
            } else {
                result = null;
            }
        }
        return result;
    }
}
