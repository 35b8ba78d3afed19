package com.mibefen.unity.mediation.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;

import p.haeg.adnetwork.ClassAvailability;
import p.haeg.adnetwork.FieldAccessor;

/**
 * Reads the Unity plugins' objects of MAX and LevelPlay by name, through the engine's reflection
 * helpers. Every lookup answers null (or the given default) instead of throwing when a class,
 * method or field is missing.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    public static boolean hasClass(@NonNull String className) {
        return ClassAvailability.isClassAvailable(className);
    }

    /** Calls the static no-argument method (a singleton getter) of packageName.className. */
    @Nullable
    public static Object getSingletonObject(@NonNull String packageName, @NonNull String className, @NonNull String methodName) {
        return FieldAccessor.getValue(packageName, className, methodName);
    }

    /** The value of the field fieldName of object (declared in its class or a superclass), if it is a T. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T> T getObjectUsingParameterName(@Nullable Object object, @NonNull String fieldName, @NonNull Class<?> type) {
        // The cast is unchecked: if the caller's T differs from type, the ClassCastException comes
        // where the result is used.
        return (T) FieldAccessor.getFieldValue(object, fieldName, type);
    }

    /** The value of the static field fieldName of clazz, if it is a T. */
    @Nullable
    public static <T> T getStaticObjectOrNull(@NonNull Class<?> clazz, @NonNull String fieldName, @NonNull Class<T> type) {
        Field field = FieldAccessor.findDeclaredField(clazz, fieldName, Integer.MAX_VALUE);
        try {
            // get(null) reads a static field; on an instance field it throws, and the catch turns
            // that into null.
            Object value = field != null ? field.get(null) : null;
            // isInstance is false for null, so a null field value also answers null.
            return type.isInstance(value) ? type.cast(value) : null;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Never answers null: a missing, null or non-String field gives defaultValue.
     */
    @NonNull
    public static String getStaticStringOrNull(@NonNull Class<?> clazz, @NonNull String fieldName, @NonNull String defaultValue) {
        String value = getStaticObjectOrNull(clazz, fieldName, String.class);
        return value != null ? value : defaultValue;
    }
}
