/*
 * Runs card operations through a native library and turns each native return code into a String
 * array whose first element is "1" for success or "0" for failure. Each public CT_ method checks
 * its inputs, resets the shared static flags, and then, if T5_device is set, powers the device
 * with T5_StartPlayDemo. It then makes one native call into a result buffer, maps the code to the
 * array, and calls T5_ClosePlayDemo. getTestData sends an ICCardData request to one of these
 * methods by its style. The open and close command builders pick their business byte from the
 * flashType that the last operation left behind.
 */
package com.dralero.iccard;

import com.dralero.financial.FinancialBase;
import com.dralero.t5.util.dev.BusinessInstruct;
import com.dralero.util.StringUtil;
import com.dralero.util.WriteLog;
import com.dralero.util.financial.ICCardData;

/*
IC卡读写类
 */

public class SSCard extends FinancialBase {
    static {
        // Runs once at class initialisation so that the library backing every native method below
        // is loaded before any of them is called. If loading fails, the class cannot be
        // initialised.
        System.loadLibrary("gfhsb");
    }

    // 1: 接触式, 2: 非接触式
    private static int flashType = 1;
    /**
     * Cleared at the start of each operation and checked right after the native call returns. If
     * it is true at that point, the native result is replaced by CANCAEL_ERR (-7). getError has no
     * case for -7, so the caller sees "未知错误".
     */
    private static boolean s_bCancel = false;
    /**
     * Static, so it is shared by all instances. It is set true before the device is started and
     * set false on every return path after that point, including device start and close failures.
     */
    private static boolean isWorking = false;
    private static final String tag = "SBCard";

    private final int TIMES_READCARD = 10;
    private final static int S_putCard = 1;
    private final static int S_DonLeave = 2;

    /**
     * The negative codes below are local. The native calls for RELOADPIN_ERR, MODIFYPIN_ERR and
     * RELOADOFFPIN_ERR also leave the remaining retry count in byte 0 of their output buffer.
     * EXTERNATUH_ERR (-111) has its own message in getError.
     */
    private final int CANCAEL_ERR = -7;//自定义错误码
    private final int EXTERNATUH_ERR = -111;
    private final int MODIFYPIN_ERR = -112;
    private final int RELOADPIN_ERR = -113;
    private final int RELOADOFFPIN_ERR = -114;

    //getTestData 的业务类型
    public final static int SBC_MODIFYPWD = 0x01;
    /**
     * Values of ICCardData.style that getTestData matches to pick an operation.
     */
    public final static int SBC_INFO = 0x02;
    public final static int SBC_VERIFY = 0x03;
    public final static int SBC_CARDNUM = 0x04;
    public final static int SBC_WIRTEPWD = 0x05;
    public final static int SBC_RESETPWD = 0x06;

    /**
     * Static switch. When true, every operation wraps its native call in T5_StartPlayDemo and
     * T5_ClosePlayDemo, and a non-zero result from either replaces the card result with
     * getDevError.
     */
    private static  boolean  T5_device = true;

    /**
     * Builds "0@message" and splits on '@', so the result is always the two-element array {"0",
     * message}. Codes -1, -3 and -8 all map to the timeout text. Any code without a case, such as
     * -7 or -112, gets "未知错误".
     */
    private String[] getError(int result){
        StringBuilder buffer = new StringBuilder();
        buffer.append("0");
        buffer.append("@");
        switch (result){
            case -2:
                buffer.append("发送数据失败，请检查设备和蓝牙连接");
                break;
            case -3:
            case -1:
            case -8:
                buffer.append("超时错误");
                break;
            case -111://外部认证失败
                buffer.append("外部认证失败");
                break;
            case -101:
                buffer.append("上电失败");
                break;
            case -102:
                buffer.append("下电失败");
                break;
            default:
                buffer.append("未知错误");
                break;
        }
        return buffer.toString().split("@");
    }

    /**
     * Ignores its argument and always returns {"0", "DRV0000001"}, whatever the device step
     * returned.
     */
    private String[] getDevError(int result){
        String[] msg = new String[2];
        msg[0] = "0";
        msg[1] = "DRV0000001";
        return msg;
    }

    /**
     * Both overrides return 0 without touching the buffer; all card I/O in this class goes through
     * the native methods.
     */
    @Override
    protected int readData(byte[] buffer, int offset, int length) {
        return 0;
    }

    @Override
    protected int writeData(byte[] buffer, int offset) {
        return 0;
    }

    public native int CT_SBCard_READINFO(int timeOut, byte[] socialcardinfo);

    /**
     * Integer.parseInt runs before the timeout check, so a null or non-numeric timeout throws
     * NumberFormatException instead of returning getParamErr. The caller's timeout reaches only
     * the native read; the device start always uses 10.
     */
    public String[] CT_getSBCardinfo(String timeout) {
        int ret = -1;
        int timeOut = Integer.parseInt(timeout);
        WriteLog.combineData(tag, "CT_getCardinfo");
        if (timeOut <= 0) {
            return getParamErr();
        }
        isWorking = true;
        s_bCancel = false;
        flashType = 1;
        if(T5_device)
        {
            ret = T5_StartPlayDemo(10); //t5上电
            WriteLog.combineData(tag, "T5_StartPlayDemo: nRet is = " + ret);
            if (ret != 0) {
                isWorking = false;
                T5_ClosePlayDemo();
                return getDevError(ret);
            }
        }
        // Fixed 4096-byte output buffer that the native read fills as text.
        byte[] socialcardinfo = new byte[4096];
        ret = CT_SBCard_READINFO(timeOut, socialcardinfo);
        if (s_bCancel) {
            ret = CANCAEL_ERR;
        }
        WriteLog.combineData(tag, "nRet=" + ret);
        String[] reInfos = null;
        if (ret == 0) {
            // Decodes the whole buffer with the platform charset. trim() removes the trailing NUL
            // bytes left in the unused part of the buffer, because it strips every char at or
            // below U+0020.
            String socialcard = new String(socialcardinfo, 0, socialcardinfo.length).trim();
            // Expects "sex|name|cardNo". With fewer than three fields, all three stay empty.
            String[] infos = socialcard.split("\\|");
            String cardNo = "";
            String name = "";
            String sex = "";
            if (infos.length >= 3) {
                sex = infos[0];
                name = infos[1];
                cardNo = infos[2];
            }
            StringBuilder buffer = new StringBuilder();
            buffer.append("1");
            buffer.append("@");
            buffer.append(cardNo);
            buffer.append("@");
            buffer.append(name);
            buffer.append("@");
            buffer.append(sex);
            // The array is built in the order {"1", cardNo, name, sex}. String.split drops
            // trailing empty strings, so if no fields were parsed, "1@@@" becomes just {"1"}.
            reInfos = buffer.toString().split("@");
        } else {
            reInfos = getError(ret);
        }

        if(T5_device)
        {
            // A failed close overrides the result: even after a successful read, the caller gets
            // getDevError.
            ret = T5_ClosePlayDemo(); //t5下电并关闭显示界面
            WriteLog.combineData(tag, "T5_ClosePlayDemo: nRet is = " + ret);
            if (ret != 0) {
                isWorking = false;
                return getDevError(ret);
            }
        }

        isWorking = false;

        return reInfos;
    }

    public native int CT_SBCard_RELOADPIN(byte[] curpin, int pinLen, byte[] outResult);

    /**
     * Unlike most operations here, it passes the caller's timeout to the device start and sets
     * flashType to 2.
     */
    public String[] CT_writePwd(String pin, String timeout) {
        int ret = -1;
        int timeOut = Integer.parseInt(timeout);
        WriteLog.combineData(tag, "CT_writePwd");
        if (timeOut <= 0 || null == pin) {
            return getParamErr();
        }
        isWorking = true;
        s_bCancel = false;
        flashType = 2;
        if(T5_device)
        {
            ret = T5_StartPlayDemo(timeOut); //t5上电
            WriteLog.combineData(tag, "T5_StartPlayDemo: nRet is = " + ret);
            if (ret != 0) {
                isWorking = false;
                T5_ClosePlayDemo();
                return getDevError(ret);
            }
        }
        byte[] resultbuf = new byte[4096];
        // The pin is a hex string. For example, "1234" becomes the two bytes 0x12 0x34, and the
        // byte count goes to the native call as pinLen.
        byte[] pinHex = StringUtil.hexStringToBytes(pin);

        ret = CT_SBCard_RELOADPIN(pinHex, pinHex.length, resultbuf);

        if (s_bCancel) {
            ret = CANCAEL_ERR;
        }
        WriteLog.combineData(tag, "nRet=" + ret);
        String[] reInfos = null;
        if (ret == 0) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("1");
            buffer.append("@");
            buffer.append("");
            // "1@" splits to {"1"} because the trailing empty element is dropped, so success
            // returns a single-element array.
            reInfos = buffer.toString().split("@");
        } else if (ret == RELOADPIN_ERR) {
            // Masking with 0xff reads the count as unsigned, so 0xFF gives 255 instead of -1. A
            // byte of 0x03 gives "还可重试3次".
            int count = (int) (resultbuf[0] & 0xff);
            String msg = "重置密码失败," + "还可重试" + count + "次";
            StringBuilder buffer = new StringBuilder();
            buffer.append("0");
            buffer.append("@");
            buffer.append(msg);
            reInfos = buffer.toString().split("@");
        } else {
            reInfos = getError(ret);
        }

        if(T5_device)
        {
            ret = T5_ClosePlayDemo(); //t5下电并关闭显示界面
            WriteLog.combineData(tag, "T5_ClosePlayDemo: nRet is = " + ret);
            if (ret != 0) {
                isWorking = false;
                return getDevError(ret);
            }
        }

        isWorking = false;

        return reInfos;
    }


    public native int CT_SBCard_EXTERNAUTH(byte[] curpin);

    /**
     * The whole decoded byte array goes to the native call with no separate length. An odd-length
     * or non-hex inputData depends on how StringUtil.hexStringToBytes handles it.
     */
    public String[] CT_cardVerify(String inputData, String timeout) {
        int ret = -1;
        int timeOut = Integer.parseInt(timeout);
        WriteLog.combineData(tag, "CT_cardVerify");
        if (timeOut <= 0 || null == inputData) {
            return getParamErr();
        }
        isWorking = true;
        s_bCancel = false;
        flashType = 2;
        if(T5_device)
        {
            ret = T5_StartPlayDemo(timeOut); //t5上电
            WriteLog.combineData(tag, "T5_StartPlayDemo: nRet is = " + ret);
            if (ret != 0) {
                isWorking = false;
                T5_ClosePlayDemo();
                return getDevError(ret);
            }
        }

        // Logs the caller's authentication data in plain text before it is converted.
        WriteLog.combineData(tag, "authenticationData=" + inputData);
        byte[] inputDataHex = StringUtil.hexStringToBytes(inputData);
        ret = CT_SBCard_EXTERNAUTH(inputDataHex);

        if (s_bCancel) {
            ret = CANCAEL_ERR;
        }
        WriteLog.combineData(tag, "CT_cardVerify, nRet=" + ret);
        String[] reInfos = null;
        if (ret == 0) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("1");
            buffer.append("@");
            buffer.append("");
            reInfos = buffer.toString().split("@");
        } else {
            reInfos = getError(ret);
        }
        if(T5_device)
        {
            ret = T5_ClosePlayDemo(); //t5下电并关闭显示界面
            WriteLog.combineData(tag, "T5_ClosePlayDemo: nRet is = " + ret);
            if (ret != 0) {
                isWorking = false;
                return getDevError(ret);
            }
        }

        isWorking = false;

        return reInfos;
    }


    public native int CT_SBCard_MODIFYPINSTRING(int timeOut, byte[] custCardNo, byte[] inOldPin, byte[] inNewPin, byte[] pswModCount);

    /**
     * Rejects the call unless newpwd has at least 32 characters and identity is numeric. oldpwd
     * only has to be non-null.
     */
    public String[] CT_ModifyPwd(String oldpwd, String newpwd, String identity, String timeout) {
        int ret = -1;
        int timeOut = Integer.parseInt(timeout);
        WriteLog.combineData(tag, "CT_ModifyPwd");
        if (timeOut <= 0 || null == oldpwd || (null == newpwd || newpwd.length() < 32) || (null == identity || !StringUtil.isNumeric(identity))) {
            return getParamErr();
        }
        isWorking = true;
        s_bCancel = false;
        flashType = 2;

        if(T5_device)
        {
            ret = T5_StartPlayDemo(10); //t5上电
            WriteLog.combineData(tag, "T5_StartPlayDemo: nRet is = " + ret);
            if (ret != 0) {
                isWorking = false;
                T5_ClosePlayDemo();
                return getDevError(ret);
            }
        }

        byte[] resultbuf = new byte[4096];
        // Only the first 32 hex characters are decoded, which gives 16 bytes. Any extra characters
        // in newpwd are ignored.
        byte[] newbyte = StringUtil.hexStringToBytes(newpwd.substring(0, 32));
        // identity and oldpwd go to the native call as raw platform-charset bytes of their text,
        // while the new password goes as decoded hex.
        ret = CT_SBCard_MODIFYPINSTRING(timeOut, identity.getBytes(), oldpwd.getBytes(), newbyte, resultbuf);

        if (s_bCancel) {
            ret = CANCAEL_ERR;
        }
        WriteLog.combineData(tag, "nRet=" + ret);

        String[] reInfos = null;
        if (ret == 0) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("1");
            buffer.append("@");
            buffer.append("");
            reInfos = buffer.toString().split("@");
        } else if (ret == MODIFYPIN_ERR) {
            String msg = "";
            // The retry count comes from byte 0 of resultbuf, read as unsigned, just as in
            // CT_writePwd.
            int count = (int) (resultbuf[0] & 0xff);
            msg = "修改密码失败," + "还可重试" + count + "次";
            StringBuilder buffer = new StringBuilder();
            buffer.append("0");
            buffer.append("@");
            buffer.append(msg);
            reInfos = buffer.toString().split("@");
        } else {
            reInfos = getError(ret);
        }

        if(T5_device)
        {
            ret = T5_ClosePlayDemo(); //t5下电并关闭显示界面
            WriteLog.combineData(tag, "T5_ClosePlayDemo: nRet is = " + ret);
            if (ret != 0) {
                isWorking = false;
                return getDevError(ret);
            }
        }


        isWorking = false;

        return reInfos;
    }


    /**
     * Uses the same native read as CT_getSBCardinfo but keeps only the first '|'-separated field.
     */
    public String[] CT_getsocialCard(String timeout) {
        int ret = -1;
        int timeOut = Integer.parseInt(timeout);
        WriteLog.combineData(tag, "CT_getsocialCard");
        if (timeOut <= 0) {
            return getParamErr();
        }
        isWorking = true;
        s_bCancel = false;
        flashType = 1;

        if(T5_device)
        {
            ret = T5_StartPlayDemo(10); //t5上电
            WriteLog.combineData(tag, "T5_StartPlayDemo: nRet is = " + ret);
            if (ret != 0) {
                isWorking = false;
                T5_ClosePlayDemo();
                return getDevError(ret);
            }
        }

        byte[] socialcardNo = new byte[4096];
        ret = CT_SBCard_READINFO(timeOut, socialcardNo);
        WriteLog.combineData(tag, "CT_SBCard_READINFO: nRet=" + ret);
        if (s_bCancel) {
            ret = CANCAEL_ERR;
        }
        WriteLog.combineData(tag, "nRet=" + ret);
        String[] reInfos = null;
        if (ret == 0) {
            String socialcard = new String(socialcardNo, 0, socialcardNo.length).trim();
            String[] card = socialcard.split("\\|");
            String cardnumber = "";
            if (card.length >= 1) {
                cardnumber = card[0];
            }
            StringBuilder buffer = new StringBuilder();
            buffer.append("1");
            buffer.append("@");
            buffer.append(cardnumber);
            buffer.append("@");
            // The trailing '@' produces an empty last element that split drops, giving {"1",
            // cardnumber}, or just {"1"} when the field is empty.
            reInfos = buffer.toString().split("@");
        } else {
            reInfos = getError(ret);
        }

        if(T5_device)
        {
            ret = T5_ClosePlayDemo(); //t5下电并关闭显示界面
            WriteLog.combineData(tag, "T5_ClosePlayDemo: nRet is = " + ret);
            if (ret != 0) {
                isWorking = false;
                return getDevError(ret);
            }
        }

        isWorking = false;

        return reInfos;
    }

    public native int CT_SBCard_RELOADOFFLINEPIN(int timeout, int flag, byte[] identity, byte[] curpin, byte[] outResult);

    /**
     * flag must be positive and is passed through unchanged as the native flag.
     */
    public String[] CT_resetPwd(int flag, String pin, String identity, String timeout) {
        int ret = -1;
        WriteLog.combineData(tag, "CT_resetPwd");
        if ((flag <= 0) || (null == timeout) || (null == pin || pin.length() < 32) || (null == identity)) {
            return getParamErr();
        }
        // Here the null check on timeout comes before parsing. A timeout of 0 is accepted, because
        // only negative values are rejected, unlike the other operations, which require a value
        // above 0.
        int timeOut = Integer.parseInt(timeout);
        if (timeOut < 0) {
            return getParamErr();
        }
        isWorking = true;
        s_bCancel = false;
        flashType = 2;
        if(T5_device)
        {
            ret = T5_StartPlayDemo(10); //t5上电
            WriteLog.combineData(tag, "T5_StartPlayDemo: nRet is = " + ret);
            if (ret != 0) {
                isWorking = false;
                T5_ClosePlayDemo();
                return getDevError(ret);
            }
        }

        // Despite its name, this buffer is the native output. Its byte 0 holds the retry count
        // when RELOADOFFPIN_ERR is returned.
        byte pinHex[] = new byte[4096];
        // As in CT_ModifyPwd, only the first 32 hex characters become the 16-byte pin sent to the
        // card.
        byte[] newpinHex = StringUtil.hexStringToBytes(pin.substring(0, 32));
        ret = CT_SBCard_RELOADOFFLINEPIN(timeOut, flag, identity.getBytes(), newpinHex, pinHex);

        if (s_bCancel) {
            ret = CANCAEL_ERR;
        }
        WriteLog.combineData(tag, "nRet=" + ret);
        String[] reInfos = null;
        if (ret == 0) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("1");
            buffer.append("@");
            buffer.append("");
            reInfos = buffer.toString().split("@");
        } else if (ret == RELOADOFFPIN_ERR) {
            String msg = "";
            int count = (int) (pinHex[0] & 0xff);
            msg = "脱机重置密码失败," + "还可重试" + count + "次";
            StringBuilder buffer = new StringBuilder();
            buffer.append("0");
            buffer.append("@");
            buffer.append(msg);
            reInfos = buffer.toString().split("@");
        } else {
            reInfos = getError(ret);
        }
        if(T5_device)
        {
            ret = T5_ClosePlayDemo(); //t5下电并关闭显示界面
            WriteLog.combineData(tag, "T5_ClosePlayDemo: nRet is = " + ret);
            if (ret != 0) {
                isWorking = false;
                return getDevError(ret);
            }
        }
        isWorking = false;
        return reInfos;
    }

    public native int CT_SBCard_GETRANDOM(byte[] inputData);

    /**
     * The device start always uses 10. The caller's timeout is only validated and never passed to
     * the native call.
     */
    public String[] CT_getCardRandom(String timeout) {
        int ret = -1;
        int timeOut = Integer.parseInt(timeout);
        WriteLog.combineData(tag, "CT_getCardinfo");
        if (timeOut <= 0) {
            return getParamErr();
        }
        isWorking = true;
        s_bCancel = false;
        flashType = 1;

        if(T5_device)
        {
            ret = T5_StartPlayDemo(10); //t5上电
            WriteLog.combineData(tag, "T5_StartPlayDemo: nRet is = " + ret);
            if (ret != 0) {
                isWorking = false;
                T5_ClosePlayDemo();
                return getDevError(ret);
            }
        }

        // 1024-byte buffer that the native call fills with text; unused trailing NUL bytes are
        // removed by trim().
        byte[] randNo = new byte[1024];
        ret = CT_SBCard_GETRANDOM(randNo);

        if (s_bCancel) {
            ret = CANCAEL_ERR;
        }
        WriteLog.combineData(tag, "nRet=" + ret);
        String[] strings = null;
        if (ret == 0) {

            StringBuilder buffer = new StringBuilder();
            buffer.append("1");
            buffer.append("@");
            // If the trimmed text is empty, "1@" splits to {"1"}, with no random element.
            buffer.append(new String(randNo, 0, randNo.length).trim());
            strings = buffer.toString().split("@");
        } else {
            strings = getError(ret);
        }

        if(T5_device)
        {
            ret = T5_ClosePlayDemo(); //t5下电并关闭显示界面
            WriteLog.combineData(tag, "T5_ClosePlayDemo: nRet is = " + ret);
            if (ret != 0) {
                isWorking = false;
                return getDevError(ret);
            }
        }

        isWorking = false;

        return strings;
    }

    @Override
    public Object getTestData(Object o) {
        String[] results = null;
        ICCardData cardData = (ICCardData) o;
        switch (cardData.style) {
            // SBC_CARDNUM and SBC_INFO both read the card with CT_SBCard_READINFO and differ only
            // in which fields they return.
            case SBC_CARDNUM:
                results = CT_getsocialCard(cardData.timeOut);
                break;
            case SBC_INFO:
                results = CT_getSBCardinfo(cardData.timeOut);
                break;
            case SBC_WIRTEPWD:
                results = CT_writePwd(cardData.pwdData, cardData.timeOut);
                break;
            case SBC_VERIFY:
                results = CT_cardVerify(cardData.authenticationData, cardData.timeOut);
                break;
            case SBC_MODIFYPWD:
                results = CT_ModifyPwd(cardData.oldPwd, cardData.newPwd, cardData.cardNum, cardData.timeOut);
                break;
            case SBC_RESETPWD:
                // cityflag becomes the flag of CT_resetPwd, which rejects it with getParamErr
                // unless it is positive.
                results = CT_resetPwd(cardData.cityflag, cardData.pwdData, cardData.cardNum, cardData.timeOut);
                break;
            default:
                results = null;
                break;
        }
        return results;
    }

    @Override
    public byte[] getFinancialOpenCommad() {
        byte[] commad;
        if(flashType==2){
            commad=BusinessInstruct.OpenBusiness((byte) 0x35);
        }else{
            commad=BusinessInstruct.OpenBusiness((byte) 0x31);
        }
        return commad;
    }

    @Override
    public byte[] getFinancialCloseCommad() {
        byte[] commad;
        if(flashType==2){
            commad=BusinessInstruct.CloseBusiness((byte) 0x35);
        }else{
            commad=BusinessInstruct.CloseBusiness((byte) 0x31);
        }
        return commad;
    }
}
