/*
 * Runtime meta-annotation for the parser's field annotations; required is true on JsonIndexed and
 * false on JsonField and JsonSkip.
 */
package com.garlavo.common.parser.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE})
public @interface JsonAnnotation {
    boolean required() default false;
}
