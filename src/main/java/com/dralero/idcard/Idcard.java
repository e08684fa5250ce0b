package com.dralero.idcard;

import android.util.Base64;

import com.dralero.financial.FinancialBase;
import com.dralero.util.WriteLog;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Second-generation ID card reader of the T5. The T5 reads the card and sends its text fields
 * and the decoded photo (Base64 bitmap); the photo is saved to the given path.
 */
public class Idcard extends FinancialBase {

    private static final String TAG = "Idcard";
    public static final byte[] CMD_ID_INFO = {0x36, 0x01};
    private static final int MODEL_ID = 6;

    /**
     * {"1", name, sex, nation, birth yyyyMMdd, address, id number, issuer, valid from yyyyMMdd,
     * valid to (yyyyMMdd or text such as 长期), photo path} or {"0", message}.
     */
    public String[] getIDFullInfo(String photoPath, String timeOut) {
        int t = getTime(timeOut);
        if (t < 0 || photoPath == null) {
            return getParamErr();
        }
        int[] err = new int[1];
        // The answer carries the Base64 photo, so it gets a 64 KB buffer instead of the 1024 bytes
        // the other readers use.
        JSONObject ans = SendRecvTimed(CMD_ID_INFO, new JSONObject(), timeOut, t, 64 * 1024, err);
        if (ans == null) {
            WriteLog.combineData(TAG, "getIDFullInfo err " + err[0]);
            return getConvertMsg(MODEL_ID, err[0]);
        }
        String birth = ans.optString("Birth");
        String from = ans.optString("ValidFrom");
        // Both dates must have at least the 8 digits of yyyyMMdd; a shorter one is reported as
        // code -4 before any photo file is written.
        if (birth.length() < 8 || from.length() < 8) {
            return getConvertMsg(MODEL_ID, -4);
        }
        try {
            // A missing Photo field decodes to an empty array and writes an empty file. Malformed
            // Base64 throws IllegalArgumentException, reported as -11 like I/O errors.
            byte[] photo = Base64.decode(ans.optString("Photo"), Base64.DEFAULT);
            File file = new File(photoPath);
            // A bare file name has no parent and is opened relative to the working directory.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(photo);
            } finally {
                out.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return getConvertMsg(MODEL_ID, -11);
        }
        return new String[]{"1", ans.optString("Name"), ans.optString("Sex"), ans.optString("Nation"),
                birth, ans.optString("Address"), ans.optString("IdNo"), ans.optString("Issuer"),
                from, ans.optString("ValidTo"), photoPath};
    }
}
