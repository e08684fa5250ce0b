package com.dralero.util.financial;

/**
 * Parameters of the device-information and file-download jobs.
 */
public class DevInfoData {
    /**
     * Timeout as text; getTime parses it, and a negative result is a parameter error.
     */
    public String timeOut;
    public String[] updateFileNemeStrings;
}
