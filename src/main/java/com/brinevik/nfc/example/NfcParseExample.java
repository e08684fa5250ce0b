package com.brinevik.nfc.example;

import com.brinevik.nfc.pboc.tech.rsp.GetBalanceRsp;
import com.brinevik.nfc.pboc.tech.rsp.GetDataRsp;

/**
 * How the PBOC answer parsers are used: split a card answer into data and status word and hand
 * them to the matching *Rsp class. The answers below are written out by hand; on a device they
 * come from IsoTag.transceive.
 */
public final class NfcParseExample {

    private NfcParseExample() {
    }

    public static void main(String[] args) {
        // GET BALANCE (80 5C 00 02 04): 4-byte balance in cents, then SW 90 00
        byte[] balanceAnswer = { 0x00, 0x00, 0x30, 0x39, (byte) 0x90, 0x00 };
        // The four data bytes 00 00 30 39 are 0x3039 = 12345 cents.
        GetBalanceRsp balance = new GetBalanceRsp(sw(balanceAnswer), data(balanceAnswer));
        System.out.println("balance okay=" + balance.isOkay() + " value=" + balance.getBalance());

        // GET DATA 9F79 (electronic cash balance): TLV 9F79 06 000000012345, then SW 90 00
        byte[] getDataAnswer = { (byte) 0x9F, 0x79, 0x06, 0x00, 0x00, 0x00, 0x01, 0x23, 0x45,
                (byte) 0x90, 0x00 };
        // The value bytes 00 00 00 01 23 45 follow tag 9F79 and length 06.
        GetDataRsp getData = new GetDataRsp(sw(getDataAnswer), data(getDataAnswer));
        System.out.println("get data okay=" + getData.isOkay() + " value=" + getData.getValue());

        // an error answer (6A 88: referenced data not found) carries no data
        byte[] errorAnswer = { 0x6A, (byte) 0x88 };
        // A two-byte answer is only a status word, so its data is empty.
        GetDataRsp missing = new GetDataRsp(sw(errorAnswer), data(errorAnswer));
        System.out.println("get data okay=" + missing.isOkay() + " value=" + missing.getValue());
    }

    /** The last two bytes of an answer: the status word. */
    private static byte[] sw(byte[] answer) {
        // The answer must have at least two bytes; a shorter one makes copyOfRange throw.
        return java.util.Arrays.copyOfRange(answer, answer.length - 2, answer.length);
    }

    /** Everything before the status word. */
    private static byte[] data(byte[] answer) {
        return java.util.Arrays.copyOfRange(answer, 0, answer.length - 2);
    }
}
