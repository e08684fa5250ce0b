package com.brinevik.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinevik.nfc.pboc.tech.rsp.CreditForLoadRsp;
import com.brinevik.nfc.pboc.tech.rsp.DebitForPurchaseRsp;
import com.brinevik.nfc.pboc.tech.rsp.GetBalanceRsp;
import com.brinevik.nfc.pboc.tech.rsp.GetDataRsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The PBOC answer parsers (*Rsp) on hand-built card answers. */
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class NfcRspRestTest {

    /**
     * Status word 90 00 is the only one these parsers take as success.
     */
    private static final byte[] SW_OK = { (byte) 0x90, 0x00 };

    @Test
    public void balanceIsReadAsCentsOnlyWhenStatusIs9000() {
        // 0x00BC614E = 12345678 cents
        byte[] data = { 0x00, (byte) 0xBC, 0x61, 0x4E };
        GetBalanceRsp ok = new GetBalanceRsp(SW_OK, data);
        assertTrue(ok.isOkay());
        // 12345678 cents divided by 100 gives 123456.78.
        assertEquals(123456.78, ok.getBalance(), 0.0001);

        // 69 85: conditions of use not satisfied; the data is not taken as a balance
        GetBalanceRsp refused = new GetBalanceRsp(new byte[] { 0x69, (byte) 0x85 }, data);
        assertFalse(refused.isOkay());
        // Without a 90 00 status the balance is 0, not the data bytes.
        assertEquals(0d, refused.getBalance(), 0d);
        // 90 01 is not success either
        assertFalse(new GetBalanceRsp(new byte[] { (byte) 0x90, 0x01 }, data).isOkay());
    }

    @Test
    public void getDataReturnsTheValueOfTheTlvAsHex() {
        // 9F79 06 000000012345 (electronic cash balance)
        byte[] data = { (byte) 0x9F, 0x79, 0x06, 0x00, 0x00, 0x00, 0x01, 0x23, 0x45 };
        GetDataRsp rsp = new GetDataRsp(SW_OK, data);
        // Only the value is returned, as hex, without the tag and length bytes.
        assertEquals("000000012345", rsp.getValue());
    }

    @Test
    public void getDataWithAnErrorStatusHasNoValue() {
        // 6A 88: referenced data not found, no data bytes
        GetDataRsp rsp = new GetDataRsp(new byte[] { 0x6A, (byte) 0x88 }, new byte[0]);
        assertFalse(rsp.isOkay());
        // No value gives null, not an empty string.
        assertNull(rsp.getValue());
    }

    @Test
    public void purchaseAnswerSplitsIntoFourByteTacAndMac2() {
        byte[] data = { 0x11, 0x22, 0x33, 0x44, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD };
        // The first four bytes are the TAC and the next four the MAC2.
        DebitForPurchaseRsp rsp = new DebitForPurchaseRsp(SW_OK, data);
        assertEquals("11223344", rsp.getTac());
        assertEquals("AABBCCDD", rsp.getMac2());

        // MAC1 wrong (93 02): nothing is parsed
        CreditForLoadRsp load = new CreditForLoadRsp(new byte[] { (byte) 0x93, 0x02 }, new byte[0]);
        // With a non-9000 status nothing is parsed, so the TAC stays null.
        assertNull(load.getTac());
    }
}
