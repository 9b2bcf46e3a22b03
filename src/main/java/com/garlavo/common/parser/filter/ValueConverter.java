package com.garlavo.common.parser.filter;

import com.garlavo.common.parser.adapter.Adapter;
import com.garlavo.common.parser.exception.ParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * Converts string values to a target type; fromString reports failure as ParseException.
 */
public interface ValueConverter {
    Adapter getAdapter(Type type);

    Object fromString(Type type, String value) throws ParseException;

    boolean accepts(Field field);
}
