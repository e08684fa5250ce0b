package com.dralero.util.financial;

/**
 * Parameters of the signature-pad jobs.
 */
public class SignData {
    /**
     * Timeout as text; getTime parses it, and a negative result is a parameter error.
     */
    public String timeOut;
}
