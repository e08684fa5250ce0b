package com.brinevik.nfc.pboc.tech.rsp;

/**
 * An APDU answer: the status word and the data before it. Subclasses parse the data when the
 * status word is 90 00.
 */
public class Response {

    private final byte[] sw;
    private final byte[] data;

    public Response(byte[] sw, byte[] data) {
        // Null parts become empty arrays, so isOkay and getBytes never see null.
        this.sw = sw != null ? sw : new byte[0];
        this.data = data != null ? data : new byte[0];
    }

    /**
     * True when the status word is 90 00 (normal processing).
     */
    public boolean isOkay() {
        // The length check comes first, so a short or empty status word is simply not okay instead
        // of throwing.
        return sw.length == 2 && sw[0] == (byte) 0x90 && sw[1] == 0x00;
    }

    /**
     * The answer's data (without the status word).
     */
    public byte[] getBytes() {
        return data;
    }
}
