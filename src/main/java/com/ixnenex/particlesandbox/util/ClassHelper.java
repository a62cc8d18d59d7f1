package com.ixnenex.particlesandbox.util;

/**
 * Reflection helpers.
 */
public final class ClassHelper {

    /**
     * A new instance made with the class's public no-argument constructor.
     */
    public static Object getInstance(Class clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
