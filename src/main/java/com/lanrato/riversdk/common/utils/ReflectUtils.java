package com.lanrato.riversdk.common.utils;

import app.sdk.factory.SdkObjectFactory;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reflection helpers that log and return null or an empty map instead of throwing, so callers can
 * probe for classes that may not be in the build.
 */
public class ReflectUtils {

    private static final String TAG = "ReflectUtils";

    /**
     * The static fields of the named class, field name to value as text (null values left out).
     * An unknown class gives an empty map.
     */
    public static Map<String, String> getStaticFieldMap(String className) {
        Map<String, String> map = new LinkedHashMap<>();
        Class<?> clazz = load(className);
        if (clazz == null) {
            return map;
        }
        // getDeclaredFields covers only this class's own fields, not inherited ones; instance
        // fields and compiler-made synthetic fields are skipped.
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            // read gives null both for a null value and for a field it could not read, so either
            // way no entry is made.
            Object value = read(field);
            if (value != null) {
                map.put(field.getName(), String.valueOf(value));
            }
        }
        return map;
    }

    /** One static field's value as text, or null when the class or field is missing or null. */
    public static String getStaticFieldValue(String className, String fieldName) {
        Class<?> clazz = load(className);
        if (clazz == null) {
            return null;
        }
        try {
            Field field = clazz.getDeclaredField(fieldName);
            // An instance field would need an object to read it from, so it is treated like a
            // missing field.
            if (!Modifier.isStatic(field.getModifiers())) {
                return null;
            }
            Object value = read(field);
            return value == null ? null : String.valueOf(value);
        } catch (NoSuchFieldException e) {
            LogHelper.w(TAG, "no field " + className + "." + fieldName);
            return null;
        }
    }

    /**
     * A new object of the named class: the SDK's own classes from SdkObjectFactory, any other (an
     * ad platform left out of the build) by its no-argument constructor; null when that fails.
     */
    public static Object newInstance(String className) {
        Object object = SdkObjectFactory.createObject(className);
        // The empty type and value arrays select the no-argument constructor.
        return object != null ? object : newInstance(className, new Class<?>[0], new Object[0]);
    }

    /**
     * As newInstance(className), by the constructor taking types, given values.
     */
    public static Object newInstance(String className, Class<?>[] types, Object[] values) {
        Object object = SdkObjectFactory.createWithArgs(className, types, values);
        if (object != null) {
            return object;
        }
        Class<?> clazz = load(className);
        if (clazz == null) {
            return null;
        }
        try {
            // Any exception, including one thrown inside the constructor, ends in the catch below
            // and gives null.
            return clazz.getDeclaredConstructor(types).newInstance(values);
        } catch (Exception e) {
            LogHelper.w(TAG, "create " + className + " failed: " + e);
            return null;
        }
    }

    private static Class<?> load(String className) {
        // Null and "" return before Class.forName, which would throw for null.
        if (StringUtils.isEmpty(className)) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogHelper.w(TAG, "class not found: " + className);
            return null;
        }
    }

    private static Object read(Field field) {
        try {
            // setAccessible lets private fields be read; a static field is read with a null
            // target.
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            // A failed read gives null, the same as a field whose value is null.
            return null;
        }
    }
}
