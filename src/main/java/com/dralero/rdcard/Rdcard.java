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
        int[] err = new int[1];
        JSONObject ans = SendRecvTimed(CMD_READ, new JSONObject(), timeOut, t, 1024, err);
        if (ans == null) {
            // A -10 from the wait is reported as -5 in the magnetic-card messages; every other
            // code passes through unchanged.
            return getConvertMsg(MODEL_MGCARD, err[0] == -10 ? -5 : err[0]);
        }
        String tr2 = ans.optString("Track2");
        String tr3 = ans.optString("Track3");
        // An empty or missing track still yields "000". A 37-character track 2 gives "037"
        // followed by the track.
        return new String[]{"1", String.format("%03d", tr2.length()) + tr2,
                String.format("%03d", tr3.length()) + tr3};
    }

    /** Stops a swipe wait in another thread, then tells the T5 to stop reading. */
    public String[] CancelMsg(String timeOut) {
        int t = getTime(timeOut);
        if (t < 0) {
            return getParamErr();
        }
        return SendCancel(CMD_CANCEL, MODEL_MGCARD, t, true);
    }
}
