package com.dralero.sign;

import android.os.Environment;

import com.dralero.device.DeviceFile.DeviceFile;
import com.dralero.financial.FinancialBase;
import com.dralero.util.WriteLog;

import org.json.JSONObject;

import java.io.File;

/**
 * Signature pad of the T5: the customer signs on the T5, which keeps the picture and the pen
 * trace as files; both are then fetched with the file upload of DeviceFile.
 */
public class Sign extends FinancialBase {

    private static final String TAG = "Sign";
    public static final byte[] CMD_SIGN = {0x38, 0x01};
    public static final byte[] CMD_CANCEL = {0x38, 0x02};
    private static final int MODEL_ESIGN = 3;

    private static String localDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/dralero/";
    }

    /** Waits for the signature: {"1", picture path, trace path} or {"0", message}. */
    public String[] getSignature(String timeOut) {
        int t = getTime(timeOut);
        if (t < 0) {
            return getParamErr();
        }
        int[] err = new int[1];
        JSONObject ans = SendRecvTimed(CMD_SIGN, new JSONObject(), timeOut, t, 1024, err);
        if (ans == null) {
            return getConvertMsg(MODEL_ESIGN, err[0]);
        }
        // Every signature is written to the same two fixed names in this directory, so it replaces
        // the previous sign.png and sign.txt.
        new File(localDir()).mkdirs();
        String img = localDir() + "sign.png";
        String trace = localDir() + "sign.txt";
        // Only the picture is required: a non-zero result here fails the call.
        int ret = DeviceFile.ReadFileData(ans.optString("ImgFile"), img);
        WriteLog.combineData(TAG, "image fetch " + ret);
        if (ret != 0) {
            return getConvertMsg(MODEL_ESIGN, ret);
        }
        ret = DeviceFile.ReadFileData(ans.optString("TraceFile"), trace);
        WriteLog.combineData(TAG, "trace fetch " + ret);
        // A failed trace fetch still returns "1", with null in the trace slot, so callers must
        // check it.
        return new String[]{"1", img, ret == 0 ? trace : null};
    }

    /** Stops a signature wait in another thread, then tells the T5 to close the pad. */
    public String[] CancelSign(String timeOut) {
        int t = getTime(timeOut);
        if (t < 0) {
            return getParamErr();
        }
        return SendCancel(CMD_CANCEL, MODEL_ESIGN, t, true);
    }
}
