package com.dralero.device.DeviceInfo;

import com.dralero.financial.FinancialBase;
import com.dralero.util.WriteLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T5 serial number and device information (version, serial number, SID, battery level).
 */
public class DeviceInfo extends FinancialBase {

    private static final String TAG = "DeviceInfo";
    public static final byte[] CMD_SN = {0x37, 0x01};
    public static final byte[] CMD_INFO = {0x37, 0x02};
    private static final int MODEL_DEV_SN = 4;

    /** {"1", serial number} or {"0", message}. */
    public String[] GetSerNum(String timeOut) {
        int t = getTime(timeOut);
        // A missing, non-numeric or negative timeout gives {"0", "DRV0000005"} before anything is
        // sent.
        if (t < 0) {
            return getParamErr();
        }
        int[] err = new int[1];
        JSONObject req = new JSONObject();
        // TimeOutLen is the length of the text: "30" gives "2".
        PackDataByTag(req, "TimeOutLen", timeOut.length(), "TimeOut", timeOut);
        JSONObject ans = SendRecvJson(CMD_SN, req, 1024, t, err);
        if (ans == null || ans.optString("SerialNumber").length() == 0) {
            WriteLog.combineData(TAG, "GetSerNum err " + err[0]);
            // An answer without SerialNumber reports -4, which getConvertMsg reads as the
            // format-error text.
            return getConvertMsg(MODEL_DEV_SN, ans == null ? err[0] : -4);
        }
        return new String[]{"1", ans.optString("SerialNumber")};
    }

    /**
     * The T5's information as JSON with DeviceVersion, SerialNumber, DeviceSid and Power, or
     * null when it does not answer.
     */
    public Object CT_getDeviceInfo(int timeOutS) {
        int[] err = new int[1];
        JSONObject ans = SendRecvJson(CMD_INFO, new JSONObject(), 1024, timeOutS, err);
        if (ans == null) {
            WriteLog.combineData(TAG, "CT_getDeviceInfo err " + err[0]);
            return null;
        }
        // State is dropped so the caller gets only the device fields.
        ans.remove("State");
        return ans;
    }

    @Override
    public Object getTestData(Object obj) {
        // The text of obj is taken as the timeout.
        return GetSerNum(String.valueOf(obj));
    }
}
