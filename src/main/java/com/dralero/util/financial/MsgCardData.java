package com.dralero.util.financial;

/**
 * Parameters of the magnetic-stripe jobs.
 */
public class MsgCardData {
    /**
     * Timeout as text; getTime parses it, and a negative result is a parameter error.
     */
    public String timeOut;
}
