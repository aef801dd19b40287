/*
 * Tests whether a string array holds a value by a linear scan; value must be non-null, and null
 * entries in the array never match.
 */
package com.zentenix.sdk.common.utils;

public class Arrays {

    public static boolean contain(String[] array, String value) {
        for (String item : array) {
            if (value.equals(item)) {
                return true;
            }
        }
        return false;
    }
}
