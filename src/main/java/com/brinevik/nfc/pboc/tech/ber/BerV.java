/*
 * Holds the value bytes of a BER-TLV: read copies up to the given count of bytes from the offset
 * and returns the offset after them.
 */
package com.brinevik.nfc.pboc.tech.ber;

import com.brinevik.nfc.ByteUtil;

import java.util.Arrays;

public final class BerV extends Ber {

    public BerV() {
        this.data = new byte[0];
    }

    public BerV(byte[] data) {
        super(data);
    }

    public int read(byte[] apdu, int offset, int length) {
        // The count is clamped to what remains: with a 10-byte buffer, offset 8 and length 5, read
        // copies 2 bytes and returns 10. A zero or negative count leaves data empty and the offset
        // unchanged.
        if (length > apdu.length - offset) {
            length = apdu.length - offset;
        }
        if (length <= 0) {
            this.data = new byte[0];
            return offset;
        }
        this.data = Arrays.copyOfRange(apdu, offset, offset + length);
        return offset + length;
    }

    @Override
    public int toInt() {
        return ByteUtil.toInt(this.data);
    }
}
