/*
 * Handles the length field of a BER-TLV: read copies the raw length bytes and returns the offset
 * after them, and toInt turns those bytes into a number.
 */
package com.brinevik.nfc.pboc.tech.ber;

import java.util.Arrays;

public final class BerL extends Ber {

    public BerL() {
        this.data = new byte[0];
    }

    public BerL(byte[] data) {
        super(data);
    }

    /**
     * Short form 0x45 copies one byte. Long form 0x82 0x01 0x00 sets size to 1 + 2 and copies all
     * three bytes.
     */
    @Override
    public int read(byte[] apdu, int offset) {
        int length = 0;
        int size = 1;

        // long form: the low 7 bits give the number of following length bytes
        if ((apdu[offset + length] & 0x80) == 0x80) {
            size += (apdu[offset + length] & 0x7f);
        }
        // A buffer that ends early yields fewer bytes instead of a copy past its end.
        if (size > apdu.length - offset) {
            size = apdu.length - offset;
        }

        this.data = Arrays.copyOfRange(apdu, offset, size + offset);
        return offset + size;
    }

    /**
     * Skips the leading count byte and joins the rest big-endian, so 0x82 0x01 0x00 gives 256. A
     * single byte drops bit 8.
     */
    @Override
    public int toInt() {
        if (this.data.length == 1) {
            return this.data[0] & 0x7f;
        }

        int result = 0;
        for (int i = 1; i < this.data.length; i++) {
            result = i == 1 ? result | (this.data[i] & 0xff) : result << 8 | (this.data[i] & 0xff);
        }

        return result;
    }

    @Override
    public void calc(int value) {
    }
}
