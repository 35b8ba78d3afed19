package com.mibefen.unity.mediation.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;

/**
 * Reads the Unity plugins' objects of MAX and LevelPlay by name. Every lookup answers null (or the
 * given default) instead of throwing when a class, method or field is missing.
 */
public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    public static boolean hasClass(@NonNull String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** Calls the static no-argument method (a singleton getter) of packageName.className. */
    @Nullable
    public static Object getSingletonObject(@NonNull String packageName, @NonNull String className, @NonNull String methodName) {
        try {
            return Class.forName(packageName + "." + className).getMethod(methodName).invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }

    /** The value of the field fieldName of object (declared in its class or a superclass), if it is a T. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T> T getObjectUsingParameterName(@Nullable Object object, @NonNull String fieldName, @NonNull Class<?> type) {
        if (object == null) {
            return null;
        }
        Object value = getFieldValue(object.getClass(), object, fieldName);
        return type.isInstance(value) ? (T) value : null;
    }

    /** The value of the static field fieldName of clazz, if it is a T. */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T> T getStaticObjectOrNull(@NonNull Class<?> clazz, @NonNull String fieldName, @NonNull Class<T> type) {
        Object value = getFieldValue(clazz, null, fieldName);
        return type.isInstance(value) ? (T) value : null;
    }

    @NonNull
    public static String getStaticStringOrNull(@NonNull Class<?> clazz, @NonNull String fieldName, @NonNull String defaultValue) {
        String value = getStaticObjectOrNull(clazz, fieldName, String.class);
        return value != null ? value : defaultValue;
    }

    @Nullable
    private static Object getFieldValue(@NonNull Class<?> clazz, @Nullable Object object, @NonNull String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }
}
