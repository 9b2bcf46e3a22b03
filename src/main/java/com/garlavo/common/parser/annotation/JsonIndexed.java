/*
 * Runtime field annotation carrying a position, a default string and a format; index defaults to
 * -1, and the annotation is marked required.
 */
package com.garlavo.common.parser.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@JsonAnnotation(required = true)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JsonIndexed {
    int index() default -1;

    String defaultValue() default "";

    String format() default "";
}
