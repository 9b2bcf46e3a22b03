/*
 * Runtime field annotation giving a JSON name and alternates; AnnotatedFieldFilter accepts a
 * non-static, non-final field only when enabled is true.
 */
package com.garlavo.common.parser.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@JsonAnnotation(required = false)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JsonField {
    String name() default "";

    String[] alternates() default {};

    boolean enabled() default false;
}
