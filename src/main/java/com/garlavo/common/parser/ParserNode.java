/*
 * Wraps a reflected Type with an optional key name and annotations, so parsing code can carry what
 * it is reading at each level and show it in error reports. All constructors funnel into the
 * three-argument one. CommonParser.parseWithType starts parsing with a type-only node, while the
 * Field constructor takes the field's generic type, name and annotations. getAnnotations and
 * getAnnotation2 both read the stored array but filter it differently.
 */
package com.garlavo.common.parser;

import com.garlavo.common.parser.annotation.JsonAnnotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A node of Parser, for the parsing level, also help to error reporting.<br/>
 * <br/>
 * To the class of {@code ParserNode}, it is a wrapper of {@link Type}<br/>
 */
public class ParserNode {
    private final Type type;
    private final String key;
    private final Annotation[] annotations;

    public ParserNode(Type type) {
        this(type, null, null);
    }

    public ParserNode(Type type, Annotation[] annotations) {
        this(type, null, annotations);
    }

    /**
     * Uses getGenericType rather than getType, so type arguments such as the element type of a
     * List<String> field stay available.
     */
    public ParserNode(Field field) {
        this(field.getGenericType(), field.getName(), field.getAnnotations());
    }

    public ParserNode(Type type, String key, Annotation[] annotations) {
        this.type = type;
        this.key = key;
        this.annotations = annotations;
    }

    public Type getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns null when no annotations were stored. Otherwise it returns only those whose
     * annotation type is itself marked with JsonAnnotation having required() true, which may be an
     * empty array.
     */
    public Annotation[] getAnnotations() {
        Annotation[] anns = null;
        if (annotations != null && annotations.length > 0) {
            List<Annotation> requiredAnnotation = new ArrayList<Annotation>();
            for (Annotation annotation : annotations) {
                JsonAnnotation jsonAnnotation = annotation.annotationType().getAnnotation(JsonAnnotation.class);
                if (jsonAnnotation != null && jsonAnnotation.required()) {
                    requiredAnnotation.add(annotation);
                }
            }
            anns = requiredAnnotation.toArray(new Annotation[requiredAnnotation.size()]);
        }
        return anns;
    }

    /**
     * Returns the annotation of the given class on this node, or null if the node has none.
     */
    public <A extends Annotation> A getAnnotation2(Class<A> annotationClass) {
        if (annotationClass == null || annotations == null || annotations.length <= 0) {
            return null;
        }

        for (Annotation annotation : annotations) {
            // Exact type match: an annotation is returned only if its annotationType is the
            // requested class itself, not a subtype.
            if (annotationClass == annotation.annotationType()) {
                return (A) annotation;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "ParserNode{" + "type=" + type + ", key='" + key + '\'' + ", annotations=" + Arrays.toString(annotations) + '}';
    }
}
