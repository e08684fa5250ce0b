package com.brinevik.utils;

/**
 * Input validation.
 */
public class ValidateTools {

    /** True when s is non-empty and holds only the digits 0-9. */
    public static boolean isNumOnly(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only ASCII digits pass; signs, spaces, decimal points and full-width digits fail.
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
