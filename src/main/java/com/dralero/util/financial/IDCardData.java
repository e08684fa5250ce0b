package com.dralero.util.financial;

import android.os.Environment;

/**
 * Parameters of the ID-card read.
 */
public class IDCardData {
    /**
     * Timeout as text; getTime parses it, and a negative result is a parameter error.
     */
    public String timeOut;
    /** Where the photo is written (nothing sets it, so it has a default). */
    public String path = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/dralero/idphoto.bmp";
}
