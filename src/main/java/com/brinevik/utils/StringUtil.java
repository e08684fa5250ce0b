/*
 * Null-safe emptiness checks; whitespace counts as content, so " " is not empty.
 */
package com.brinevik.utils;

/**
 * Null/empty string checks.
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
