/*
 * Handles a BER-TLV tag: read copies the tag bytes from a buffer and returns the offset after
 * them, and hasChild tells from the first byte whether the tag is constructed.
 */
package com.brinevik.nfc.pboc.tech.ber;

import com.brinevik.nfc.ByteUtil;

import java.util.Arrays;

public final class BerT extends Ber {

    public BerT() {
        this.data = new byte[0];
    }

    public BerT(byte[] data) {
        super(data);
    }

    public BerT(byte data) {
        super(new byte[] { data });
    }

    public BerT(short data) {
        super(ByteUtil.toBytes(data));
    }

    /**
     * For 0x9F 0x02, the first byte's low five bits are all set, so the loop steps on and stops at
     * 0x02, whose bit 8 is clear. The last increment keeps that byte, giving two bytes. For 0x6F
     * the loop stops at once and gives one byte.
     */
    @Override
    public int read(byte[] apdu, int offset) {
        int length = 0;

        // multi-byte tag: first byte has all low 5 bits set, following bytes continue while bit 8 is set
        while ((length < apdu.length - offset) && ((length == 0) ? ((apdu[offset + length] & 0x1f) >= 0x1f) : !((apdu[offset + length] & 0x80) != 0x80))) {
            ++length;
        }
        ++length;
        this.data = Arrays.copyOfRange(apdu, offset, offset + length);
        return offset + length;
    }

    /**
     * Tests bit 0x20 of the first byte, so 0x6F and 0x70 give true and 0x5A gives false. It reads
     * data[0], so a tag must have been read or passed in first.
     */
    @Override
    protected boolean hasChild() {
        return (this.data[0] & 0x20) == 0x20;
    }

    @Override
    public int toInt() {
        return ByteUtil.toInt(this.data);
    }
}
