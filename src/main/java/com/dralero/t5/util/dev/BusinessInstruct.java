package com.dralero.t5.util.dev;

/**
 * T5 module session commands. A module is powered up (and its prompt shown) with
 * 02 0E module 03, answered 02 0E 03; it is closed with 02 0F module 03, answered 02 0F 03.
 * Modules: 0x31 IC contact, 0x32 contactless, 0x34 fingerprint, 0x35 social-security card.
 */
public class BusinessInstruct {

    public static final byte OPEN = 0x0E;
    public static final byte CLOSE = 0x0F;

    /**
     * The frame is STX, command, module, ETX with no checksum. For example, OpenBusiness(0x31)
     * gives 02 0E 31 03.
     */
    public static byte[] OpenBusiness(byte module) {
        return new byte[]{0x02, OPEN, module, 0x03};
    }

    public static byte[] CloseBusiness(byte module) {
        return new byte[]{0x02, CLOSE, module, 0x03};
    }
}
