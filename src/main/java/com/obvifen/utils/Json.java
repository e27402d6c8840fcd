/*
 * Converts between JSON text, Jackson trees and Java objects through one static ObjectMapper. Each
 * helper wraps Jackson's checked exceptions in RuntimeException, so callers need no try block. The
 * mapper's introspector lets the older codehaus JsonAutoDetect annotation decide which getters,
 * setters, creators and fields Jackson 2 detects on a class.
 */
package com.obvifen.utils;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.AnnotatedClass;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.introspect.VisibilityChecker;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * JSON helpers on one shared Jackson mapper. Unknown properties are ignored, and classes marked
 * with the codehaus JsonAutoDetect get the visibility it names.
 */
public class Json {
    /**
     * Built and configured once at class load and shared by every helper. Disabling
     * FAIL_ON_UNKNOWN_PROPERTIES makes extra JSON keys be skipped instead of failing the whole
     * read.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setAnnotationIntrospector(new CodehausVisibilityIntrospector());

    /**
     * Converts an object to a tree without writing text, using the same visibility rules as the
     * readers.
     */
    public static JsonNode toJson(Object data) {
        try {
            return mapper.valueToTree(data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static JsonNode parse(String src) {
        try {
            // Any malformed input surfaces as a RuntimeException whose cause is the Jackson parse
            // error.
            return mapper.readTree(src);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <A> A fromJson(JsonNode json, Class<A> clazz) {
        try {
            return mapper.treeToValue(json, clazz);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads text straight into the class without building an intermediate tree.
     */
    public static <A> A fromJson(String src, Class<A> clazz) {
        try {
            return mapper.readValue(src, clazz);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static class CodehausVisibilityIntrospector extends JacksonAnnotationIntrospector {
        @Override
        public VisibilityChecker<?> findAutoDetectVisibility(AnnotatedClass ac, VisibilityChecker<?> checker) {
            // Jackson 2's own annotations and defaults are applied first, so a class without the
            // codehaus annotation keeps them unchanged.
            checker = super.findAutoDetectVisibility(ac, checker);
            JsonAutoDetect auto = ac.getAnnotated().getAnnotation(JsonAutoDetect.class);
            if (auto == null) {
                return checker;
            }
            // Each codehaus Visibility constant is mapped by name onto the Jackson 2 enum, which
            // uses the same constant names, and each of the five kinds replaces the value from the
            // step above.
            return checker.withGetterVisibility(Visibility.valueOf(auto.getterVisibility().name()))
                    .withIsGetterVisibility(Visibility.valueOf(auto.isGetterVisibility().name()))
                    .withSetterVisibility(Visibility.valueOf(auto.setterVisibility().name()))
                    .withCreatorVisibility(Visibility.valueOf(auto.creatorVisibility().name()))
                    .withFieldVisibility(Visibility.valueOf(auto.fieldVisibility().name()));
        }
    }
}
