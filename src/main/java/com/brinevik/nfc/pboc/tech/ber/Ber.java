package com.brinevik.nfc.pboc.tech.ber;

import com.brinevik.nfc.ByteUtil;

import java.util.Arrays;

/**
 * One part of a BER-TLV item (tag, length or value); data holds its raw bytes.
 */
public abstract class Ber {

    protected byte[] data;

    public Ber() {
    }

    public Ber(byte[] data) {
        this.data = data;
    }

    /**
     * Reads this part from apdu at offset and returns the offset just after it. By default the part
     * runs to the end of the buffer; BerT and BerL know their own size.
     */
    public int read(byte[] apdu, int offset) {
        this.data = Arrays.copyOfRange(apdu, offset, Math.max(offset, apdu.length));
        // Returns the offset after the part. For example, offset 3 in a 10-byte buffer reads 7
        // bytes and returns 10.
        return this.data.length + offset;
    }

    /**
     * Whether the value of this item holds nested TLVs.
     */
    protected boolean hasChild() {
        return false;
    }

    public abstract int toInt();

    /**
     * Sets data to the big-endian bytes of value, without leading zero bytes (at least one byte).
     */
    public void calc(int value) {
        int size = 1;
        // size counts the bytes up to the highest non-zero one: 0 and 0x7F give 1, 0x9F79 gives 2,
        // negatives give 4. The limit of 4 avoids a shift by 32, which Java treats as a shift by
        // 0.
        while (size < 4 && (value >>> (size * 8)) != 0) {
            size++;
        }
        byte[] bytes = new byte[size];
        for (int i = size - 1; i >= 0; i--) {
            // Filling from the last index makes the order big-endian.
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        this.data = bytes;
    }

    /**
     * Hex text of the raw bytes.
     */
    @Override
    public String toString() {
        return ByteUtil.bytes2HexString(data);
    }
}
