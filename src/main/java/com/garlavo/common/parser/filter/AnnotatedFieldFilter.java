/*
 * Field filter that admits static and final fields unconditionally, and admits other fields only
 * when they carry JsonField with enabled set.
 */
package com.garlavo.common.parser.filter;

import com.garlavo.common.parser.annotation.JsonField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class AnnotatedFieldFilter implements FieldFilter {
    @Override
    public boolean accepts(Field field) {
        boolean isValid = true;
        // A null field is accepted, since isValid starts true.
        if (field != null) {
            if (Modifier.isFinal(field.getModifiers())
                    || Modifier.isStatic(field.getModifiers())) {
                isValid = true;
            } else {
                JsonField annotation = field.getAnnotation(JsonField.class);

                // A missing annotation and enabled=false, its default, both reject the field.
                if (annotation == null || !annotation.enabled()) {
                    isValid = false;
                } else {
                    isValid = true;
                }
            }
        }

        return isValid;
    }
}
