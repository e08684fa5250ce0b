package com.brinevik.utils;

/**
 * String helpers: empty/blank checks and masking of phone numbers for display.
 */
public class StringTools {

    /**
     * Null counts as empty; whitespace-only text does not (see isBlank).
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Replaces the characters [start, end) of s with mask, e.g.
     * strReplace("13812341234", "****", 3, 7) gives "138****1234". Text too short to hold the
     * range is returned as it is; null gives "".
     */
    public static String strReplace(String s, String mask, int start, int end) {
        if (s == null) {
            return "";
        }
        // Out-of-range input is returned unchanged instead of letting substring throw; e.g.
        // "12345" with 3..7 stays "12345".
        if (start < 0 || end < start || end > s.length()) {
            return s;
        }
        return s.substring(0, start) + (mask == null ? "" : mask) + s.substring(end);
    }

    /** Masks the middle four digits of a phone number: 138****1234. */
    public static String unShowTele(String tele) {
        // Text shorter than 7 characters is returned unmasked; null gives "".
        return strReplace(tele, "****", 3, 7);
    }
}
