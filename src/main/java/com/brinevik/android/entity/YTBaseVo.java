package com.brinevik.android.entity;

import java.io.Serializable;

/**
 * Root of every value object mapped from a server response (Gson). Serializable so that value
 * objects can be handed between screens in Intent extras.
 */
public class YTBaseVo implements Serializable {

    /**
     * Fixed, so that adding fields keeps serialized copies readable.
     */
    private static final long serialVersionUID = 1L;
}
