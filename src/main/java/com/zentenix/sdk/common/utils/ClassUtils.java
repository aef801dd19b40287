/*
 * Creates an object from a class name by reflection; a missing class, a missing no-argument
 * constructor or a constructor that throws reaches the caller as an exception.
 */
package com.zentenix.sdk.common.utils;

public class ClassUtils {

    public static Object doNoArgsInstance(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
