package com.brinevik.nfc;

import static org.junit.Assert.assertEquals;

import com.brinevik.nfc.pboc.tech.ber.BerL;
import com.brinevik.nfc.pboc.tech.ber.BerT;
import com.brinevik.nfc.pboc.tech.ber.BerV;
import com.brinevik.nfc.pboc.tech.ber.TagDict;
import com.brinevik.nfc.pboc.tech.rsp.GetDataRsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The BER-TLV parts (tag, length, value) on hand-built TLVs. */
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class NfcBerRestTest {

    @Test
    public void longFormLengthIsDecodedForAGetDataAnswer() {
        // DF4F 81 80 <128 bytes>: the length takes two bytes (81 = one length byte follows)
        byte[] data = new byte[3 + 1 + 128];
        // DF has all five low bits set (0x1F), so the tag goes on into the next byte: DF4F is a
        // two-byte tag.
        data[0] = (byte) 0xDF;
        data[1] = 0x4F;
        // 0x81 has the high bit set: long form, with one length byte following. 0x80 is that
        // length, 128.
        data[2] = (byte) 0x81;
        data[3] = (byte) 0x80;
        for (int i = 0; i < 128; i++) {
            data[4 + i] = (byte) i;
        }
        GetDataRsp rsp = new GetDataRsp(new byte[] { (byte) 0x90, 0x00 }, data);
        // The value is hex, two characters per byte: 128 bytes give 256 characters. The last byte,
        // 127, is "7F".
        assertEquals(256, rsp.getValue().length());
        assertEquals("000102", rsp.getValue().substring(0, 6));
        assertEquals("7F", rsp.getValue().substring(254));
    }

    @Test
    public void tagLengthAndValueAdvanceTheOffset() {
        // 5A 03 112233 9F02 02 0100
        byte[] tlvs = { 0x5A, 0x03, 0x11, 0x22, 0x33, (byte) 0x9F, 0x02, 0x02, 0x01, 0x00 };
        BerT tag = new BerT();
        BerL len = new BerL();
        BerV value = new BerV();
        // 5A does not have all five low bits set, so the tag is one byte and the offset moves to
        // 1.
        int loc = tag.read(tlvs, 0);
        assertEquals(1, loc);
        loc = len.read(tlvs, loc);
        loc = value.read(tlvs, loc, len.toInt());
        assertEquals("5A", tag.toString());
        assertEquals("112233", value.toString());

        // 9F has all five low bits set, so 9F02 is read as a two-byte tag.
        loc = tag.read(tlvs, loc);
        assertEquals(new BerT(TagDict.TAG_9F02).toInt(), tag.toInt());
        loc = len.read(tlvs, loc);
        loc = value.read(tlvs, loc, len.toInt());
        assertEquals(tlvs.length, loc);
        // The bytes 01 00 are read big-endian, giving 256.
        assertEquals(0x0100, value.toInt());
    }

    @Test
    public void truncatedValueIsClippedToTheBytesLeft() {
        // 50 05 4142 : the length says 5 but only 2 bytes follow
        byte[] tlv = { 0x50, 0x05, 0x41, 0x42 };
        BerL len = new BerL();
        len.read(tlv, 1);
        BerV value = new BerV();
        // The returned offset is after the clipped value: 2 + 2 = 4, not 2 + 5 = 7.
        assertEquals(4, value.read(tlv, 2, len.toInt()));
        assertEquals("4142", value.toString());
    }
}
