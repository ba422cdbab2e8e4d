package com.lorrelix.commonutils;

import java.lang.reflect.Method;

/**
 * Reads Android system properties, whose API is hidden from apps, through reflection.
 */
public class SystemPropertiesUtil {

    /**
     * Returns the property as an int, or def when it is unset, not a number or cannot be read.
     */
    public static int getIntMethod(String key, int def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getInt = clazz.getMethod("getInt", String.class, int.class);
            return (Integer) getInt.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
