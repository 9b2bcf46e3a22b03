package com.garlavo.common.parser.filter;

import com.garlavo.common.parser.adapter.Adapter;
import com.garlavo.common.parser.exception.ParseException2;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * Converts string values to a target type; fromString reports failure as ParseException2.
 */
public interface ValueConverter {
    Adapter getAdapter(Type type);

    Object fromString(Type type, String value) throws ParseException2;

    boolean accepts(Field field);
}
