package com.dralero.util.financial;

/**
 * Parameters of the fingerprint jobs; style 1 enroll, 2 feature, 3 device info, 4 match.
 */
public class FingerData {
    /**
     * Timeout as text; getTime parses it, and a negative result is a parameter error.
     */
    public String timeOut;
    public int style;
}
