package com.dralero.pin;

import com.dralero.financial.FinancialBase;
import com.dralero.util.WriteLog;

import org.json.JSONObject;

/**
 * PIN pad of the T5: master, PIN and MAC key loading, PIN entry (the T5 returns the PIN block
 * encrypted under the PIN key) and MAC generation under the MAC key.
 */
public class Pin extends FinancialBase {

    private static final String TAG = "Pin";
    public static final byte[] CMD_MKEY = {0x30, 0x01};
    public static final byte[] CMD_PKEY = {0x30, 0x02};
    public static final byte[] CMD_AKEY = {0x30, 0x03};
    public static final byte[] CMD_GETPIN = {0x30, 0x04};
    public static final byte[] CMD_CANCEL = {0x30, 0x05};
    public static final byte[] CMD_MAC = {0x30, 0x06};
    private static final int MODEL_PIN = 0;

    /**
     * Shared by the three key loads. It answers {"1"} or the converted error code, and never
     * returns the T5's reply fields.
     */
    private String[] keyCommand(byte[] cmd, int index, String key, String kcv, String timeOut) {
        int t = getTime(timeOut);
        if (t < 0 || key == null || kcv == null) {
            return getParamErr();
        }
        JSONObject req = new JSONObject();
        // IndexLen is fixed at 1, so the index is expected to be one digit, 0 to 9.
        PackDataByTag(req, "IndexLen", 1, "Index", String.valueOf(index));
        PackDataByTag(req, "KeyLen", key.length(), "Key", key);
        PackDataByTag(req, "KcvLen", kcv.length(), "Kcv", kcv);
        int[] err = new int[1];
        // Unlike getPwd, key loads use SendRecvJson and wait t + 2 rather than the caller's
        // timeout alone.
        JSONObject ans = SendRecvJson(cmd, req, 1024, t + 2, err);
        if (ans == null) {
            WriteLog.combineData(TAG, "key load err " + err[0]);
            return getConvertMsg(MODEL_PIN, err[0]);
        }
        return new String[]{"1"};
    }

    /** Loads the master key (clear, hex) at index, checked against its KCV. */
    public String[] putZMkey(int index, String key, String kcv, String timeOut) {
        return keyCommand(CMD_MKEY, index, key, kcv, timeOut);
    }

    /** Loads the PIN key, encrypted under the master key. */
    public String[] putZPkey(String key, String kcv, String timeOut) {
        // The PIN and MAC keys always go to index 0; only the master key takes a caller index.
        return keyCommand(CMD_PKEY, 0, key, kcv, timeOut);
    }

    /** Loads the MAC key, encrypted under the master key. */
    public String[] putZAkey(String key, String kcv, String timeOut) {
        return keyCommand(CMD_AKEY, 0, key, kcv, timeOut);
    }

    /** Waits for the customer's PIN; {"1", PIN block hex} or {"0", message}. */
    public String[] getPwd(int flag, String cardNo, String timeOut) {
        int t = getTime(timeOut);
        if (t < 0 || cardNo == null) {
            return getParamErr();
        }
        JSONObject req = new JSONObject();
        PackDataByTag(req, "FlagLen", 1, "Flag", String.valueOf(flag));
        PackDataByTag(req, "CardNoLen", cardNo.length(), "CardNo", cardNo);
        int[] err = new int[1];
        // SetCancelFlag from another thread can end this wait early, and the result then goes
        // through getConvertMsg.
        JSONObject ans = SendRecvTimed(CMD_GETPIN, req, timeOut, t, 1024, err);
        if (ans == null) {
            return getConvertMsg(MODEL_PIN, err[0]);
        }
        return new String[]{"1", ans.optString("PinBlock")};
    }

    /** Raised by the cancel job so that a getPwd waiting in another thread gives up. */
    public void SetCancelFlag(boolean cancel) {
        BaseCancelRecv(cancel);
    }

    /** Tells the T5 to leave PIN entry. */
    public String[] CancelPin(String timeOut) {
        int t = getTime(timeOut);
        if (t < 0) {
            return getParamErr();
        }
        // Rdcard and Sign pass true because their cancel also stops the waiting thread. Here it is
        // false, and SetCancelFlag does that part separately.
        return SendCancel(CMD_CANCEL, MODEL_PIN, t, false);
    }

    /** MAC of the data under the MAC key: {"1", 3-digit length + MAC hex}. */
    public String[] genMac(String data, String timeOut) {
        int t = getTime(timeOut);
        if (t < 0 || data == null) {
            return getParamErr();
        }
        JSONObject req = new JSONObject();
        PackDataByTag(req, "DataLen", data.length(), "Data", data);
        int[] err = new int[1];
        JSONObject ans = SendRecvJson(CMD_MAC, req, 1024, t + 2, err);
        if (ans == null) {
            return getConvertMsg(MODEL_PIN, err[0]);
        }
        String mac = ans.optString("Mac");
        // The prefix is three zero-padded digits, so a 16-character MAC gives "016" followed by
        // the MAC.
        return new String[]{"1", String.format("%03d", mac.length()) + mac};
    }
}
