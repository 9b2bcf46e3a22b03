/*
 * Single-method predicate deciding whether the parser handles a reflected field.
 */
package com.garlavo.common.parser.filter;

import java.lang.reflect.Field;

public interface FieldFilter {
    boolean accepts(Field field);
}
