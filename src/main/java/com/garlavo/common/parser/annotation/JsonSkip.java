/*
 * Marker annotation with no members, retained at runtime on fields; its meta-annotation marks it
 * not required.
 */
package com.garlavo.common.parser.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@JsonAnnotation(required = false)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JsonSkip {
}
