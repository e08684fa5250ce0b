package com.dralero.rdcard;

import com.dralero.financial.FinancialBase;

import org.json.JSONObject;

/**
 * Magnetic-stripe reader of the T5.
 */
public class Rdcard extends FinancialBase {

    public static final byte[] CMD_READ = {0x33, 0x01};
    public static final byte[] CMD_CANCEL = {0x33, 0x02};
    private static final int MODEL_MGCARD = 2;

    /** Waits for a swipe: {"1", 3-digit length + track 2, 3-digit length + track 3}. */
    public String[] getBookAcct(String timeOut) {
        int t = getTime(timeOut);
        if (t < 0) {
            return getParamErr();
        }
        JSONObject req = new JSONObject();
        PackDataByTag(req, "TimeOutLen", timeOut.length(), "TimeOut", timeOut);
        int[] err = new int[1];
        JSONObject ans = SendRecvJson(CMD_READ, req, 1024, t + 2, err);
        if (ans == null) {
            return getConvertMsg(MODEL_MGCARD, err[0] == -10 ? -5 : err[0]);
        }
        String tr2 = ans.optString("Track2");
        String tr3 = ans.optString("Track3");
        return new String[]{"1", String.format("%03d", tr2.length()) + tr2,
                String.format("%03d", tr3.length()) + tr3};
    }

    /** Stops a swipe wait in another thread, then tells the T5 to stop reading. */
    public String[] CancelMsg(String timeOut) {
        int t = getTime(timeOut);
        if (t < 0) {
            return getParamErr();
        }
        BaseCancelRecv(true);
        tPubSleep(300);
        BaseCancelRecv(false);
        if (SendData((byte) 0x02, (byte) 0x03, CMD_CANCEL, CMD_CANCEL.length, t) != 0) {
            return getConvertMsg(MODEL_MGCARD, -2);
        }
        byte[] ack = new byte[256];
        ReadDataFromTransPort(ack, ack.length, Math.max(t, 1));
        return new String[]{"1"};
    }

    @Override
    protected int readData(byte[] buf, int len, int timeout) {
        return 0;
    }

    @Override
    protected int writeData(byte[] buf, int len) {
        return 0;
    }

    @Override
    public byte[] getFinancialOpenCommad() {
        return null;
    }

    @Override
    public byte[] getFinancialCloseCommad() {
        return null;
    }

    @Override
    public Object getTestData(Object obj) {
        return null;
    }
}
