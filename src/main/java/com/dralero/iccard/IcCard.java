/*
 * Drives an IC card reader through a native library loaded when the class initializes. Each public
 * operation records the card style, which later picks the close command (style 3 is treated as 2),
 * sets the shared working and cancel flags, calls start(), makes one native call, then quit().
 * Results come back split on '@': "1", the card style and the returned fields, or "0" and a DRV
 * code. cancelRead, called while an operation runs, sets the shared cancel flag, and that
 * operation then reports -7 whatever the native call returned. getTestData dispatches on the
 * request style.
 */
package com.dralero.iccard;

import android.util.Log;

import com.dralero.financial.FinancialBase;
import com.dralero.t5.util.dev.BusinessInstruct;
import com.dralero.util.StringUtil;
import com.dralero.util.WriteLog;
import com.dralero.util.financial.ICCardData;

public class IcCard extends FinancialBase {


    /**
     * Request styles for getTestData; the style field is also compared with IC_INFO and IC_CANCEL
     * to choose the close command.
     */
    public static final int IC_INFO = 0x01;
    public static final int IC_CANCEL = 0x02;
    public static final int IC_CHECK = 0x03;
    public static final int IC_WRITE = 0x04;

    /**
     * Card style of the current operation; getFinancialCloseCommad reads it, so it must be set
     * before Cancel or any close.
     */
    private int style = IC_INFO;

    public String[] getCardRdWrtCap() {
        return null;
    }

    private final static String tag = "ICCard";
    /**
     * Static, so shared across instances: true from an operation's start until its end, and Cancel
     * acts only while it is true.
     */
    private static boolean isWorking = false;
    /**
     * Set by Cancel and cleared when an operation starts; checked after the native call returns,
     * to turn its result into -7.
     */
    private static boolean s_bCancel = false;
    private static boolean s_IcFlag = true;

    public String[] getICCardInfo(int cardStyle,String tag,String list, String strTimeOut) {
        // Integer.parseInt throws NumberFormatException on a non-numeric string; only -1 is
        // rejected here, and other negative values reach the native call.
        int timeOut = Integer.parseInt(strTimeOut);
        // The parameter tag hides the static field, so the field is written as IcCard.tag in this
        // method.
        WriteLog.combineData(IcCard.tag, "getICCardInfo");
        if (timeOut == -1) {
            return getParamErr();
        }else {
            style = cardStyle;
        }
        // Card style 3 uses the same close command as style 2, while the native call still gets
        // the original cardStyle.
        if(cardStyle == 3){
            style = 2;
        }
        isWorking = true;
        s_bCancel = false;
        int nRet = 1;
        start();
        String strRet = "";
        String aryTagList = tag;
        String strAIDList = list;
        byte[] szAID = new byte[2048];
        byte[] szTc = new byte[2048];
        byte[] szTmp = new byte[2048];
        byte[] szScript = new byte[1024];
        byte[] szCardAtr = new byte[10240];
        WriteLog.combineData("getICCardInfo", "iIcFlag" + cardStyle + "aryTagList" + aryTagList + "strAIDList" + strAIDList);

        // The native call fills the five buffers with text; they start zeroed, so trim later
        // removes the unused NUL tail.
        nRet = CT_GetIccInfo(cardStyle, strAIDList, aryTagList, szAID, szTc, szScript, szCardAtr, szTmp, timeOut);
        WriteLog.combineData("CT_GetIccInfo", "iIcFlag" + cardStyle + "strAIDList" + strAIDList + "aryTagList" + aryTagList);
        // A cancel that arrived during the native call overrides its result with -7, reported as
        // DRV000011.
        if (s_bCancel) {
            nRet = -7;
        }
        Log.e(IcCard.tag, "nRet =" + nRet);

        String[] test = null;
        if (nRet == 0) {
            String strAID = new String(szAID, 0, szAID.length).trim();
            String strTC1 = new String(szTc, 0, szTc.length).trim();
            String strScript = new String(szScript, 0, szScript.length).trim();
            String strTmp = new String(szTmp, 0, szTmp.length).trim();
            String strCardAtr = new String(szCardAtr, 0, szCardAtr.length).trim();
            int len = strTC1.length();
            int len1 = strScript.length();
            // A single trailing 'F' is removed from TC and script when they are longer than one
            // character, so "ABCF" becomes "ABC".
            if (len > 1 && strTC1.charAt(len - 1) == 'F') {
                strTC1 = strTC1.substring(0, len - 1);
            }
            if (len1 > 1 && strScript.charAt(len1 - 1) == 'F') {
                strScript = strScript.substring(0, len1 - 1);
            }
            strRet = "1";
            strRet += "@";
            strRet += cardStyle;
            strRet += "@";
            strRet += strAID;
            strRet += "@";
            strRet += strTC1;
            strRet += "@";
            strRet += strScript;
            strRet += "@";
            strRet += strTmp;
            strRet += "@";
            strRet += strCardAtr;
            // Seven fields in order: flag, card style, AID, TC, script, tmp, ATR. split drops
            // trailing empty fields, so an empty ATR yields a shorter array.
            test = strRet.split("@");
        } else {
            test = getError(nRet);
        }
        // quit() runs on success and failure alike, before isWorking is cleared.
        quit();
        isWorking = false;
        return test;
    }
    /**
     * Acts only while an operation is running. It tells the native side to stop, sends the close
     * command for the current style when there is one, calls quit() and sets s_bCancel. Returns 0,
     * or -1 when nothing is running.
     */
    private int Cancel(int timeOut) {
        if (isWorking) {
            byte[] cancel = getFinancialCloseCommad();
            CT_CancelReadICCard(timeOut);
            if(cancel != null){
                sendCommData(cancel,cancel.length);
            }
            quit();
            if (s_bCancel == false) {
                s_bCancel = true;
            }
            return 0;
        } else {
            return -1;
        }
    }
    public String[] cancelRead(String strTimeOut) {
        String strRet = "";
        Log.e(tag, "cancelRead");
        int timeOut = Integer.parseInt(strTimeOut);
        if (timeOut < 0) {
            return getParamErr();
        }
        String[] test = null;
        int ret = Cancel(timeOut);
        Log.e(tag, "ret=" + ret);
        if (ret == 0) {
            strRet = "1";
            strRet += "@";
        } else {
            strRet = "0";
            strRet += "@";
        }
        // "1@" and "0@" both split to a single element, ["1"] or ["0"], because split drops the
        // trailing empty string.
        test = strRet.split("@");
        return test;
    }
    public String[] getTxDetail(int cardStyle,String scriptData, String strTimeOut) {
        isWorking = true;
        s_bCancel = false;
        int nRet = 1;
        Log.e(tag, "getTxDetail");
        int timeOut = Integer.parseInt(strTimeOut);
        if (timeOut < 0) {
            return getParamErr();
        }else {
            style = cardStyle;
        }
        if(cardStyle == 3){
            style = 2;
        }
        String strRet = "";
        String[] test = null;
        start();
        byte[] szTuneRet = new byte[4096];
        // On success returns ["1", cardStyle, detail], with the same cancel check and error
        // mapping as getICCardInfo.
        nRet = CT_GetTxDetail(cardStyle,scriptData, szTuneRet, timeOut);
        if (s_bCancel) {
            nRet = -7;
        }
        Log.e(tag, "ret=" + nRet);
        if (nRet == 0) {
            String strTuneRet = new String(szTuneRet, 0, szTuneRet.length).trim();
            strRet = "1";
            strRet += "@";
            strRet += cardStyle;
            strRet += "@";
            strRet += strTuneRet;
            test = strRet.split("@");
        } else {
            test = getError(nRet);
        }
        quit();
        isWorking = false;
        return test;
    }

    public String[] checkQRPC(int cardStyle,String txData,String strARPC, String strTimeOut) {
        style = cardStyle;
        if(cardStyle == 3){
            style = 2;
        }
        int nARPCLen = 0;
        Log.e(tag, "checkQRPC");
        int timeOut = getTime(strTimeOut);
        if (timeOut < 0) {
            return getParamErr();
        }
        isWorking = true;
        s_bCancel = false;
        int nRet = 1;
        start();
        String strRet = "";
        String[] test = null;
        String strTxData = txData;
        byte[] szTuneRet = new byte[4096];
        // The ARPC length passed is its byte count in the platform default charset, the same
        // encoding used for the ARPC bytes sent with it.
        nARPCLen = strARPC.getBytes().length;
        Log.e(tag, "call CheckArpc ");
        Log.e("tag", "strTxData=" + StringUtil.bytesToHexString(strTxData.getBytes()));
        Log.e("tag", "strARPC=" + StringUtil.bytesToHexString(strARPC.getBytes()));
        WriteLog.combineData("checkQRPC", "iIcFlag" + cardStyle + "strTxData" + strTxData + "strARPC" + strARPC);
        nRet = CT_CheckArpc(cardStyle,strTxData.getBytes(), nARPCLen, strARPC.getBytes(), szTuneRet, timeOut);
        WriteLog.combineData("CT_CheckArpc", "iIcFlag" + cardStyle + "strTC" + StringUtil.ByteToString(szTuneRet) + "nArpcLen" + nARPCLen);
        if (s_bCancel) {
            nRet = -7;
        }
        Log.e(tag, "ret=" + nRet);
        if (nRet == 0) {
            String strTuneRet = new String(szTuneRet, 0, szTuneRet.length).trim();
            strRet = "1";
            strRet += "@";
            strRet += cardStyle;
            strRet += "@";
            strRet += strTuneRet;
            test = strRet.split("@");
        } else {
            test = getError(nRet);
        }
        quit();
        isWorking = false;
        return test;
    }
    public String[] writeICScript(int cardStyle,String strScript, String strTimeOut) {
        int nRet = 1;
        int timeOut = Integer.parseInt(strTimeOut);
        Log.e(tag, "writeICScript");
        // Only a timeout of exactly 0 passes; that 0 is also what goes as the third native
        // argument.
        if (timeOut != 0) {
            return getParamErr();
        }else {
            style = cardStyle;
        }
        if(cardStyle == 3){
            style = 2;
        }
        isWorking = true;
        s_bCancel = false;
        String[] test = null;
        String strRet = "";
        start();
        byte[] szIcScript = new byte[4096];
        nRet = CT_ExeICScript(cardStyle,strScript.getBytes(), timeOut, szIcScript);
        if (s_bCancel) {
            nRet = -7;
        }
        Log.e(tag, "ret=" + nRet);
        if (nRet == 0) {
            String strIcScript = new String(szIcScript, 0, szIcScript.length).trim();
            strRet = "1";
            strRet += "@";
            strRet += cardStyle;
            strRet += "@";
            strRet += strIcScript;
            test = strRet.split("@");
        } else {
            test = getError(nRet);
        }
        quit();
        isWorking = false;
        return test;
    }
    public String[] ARPC_ExeICScript(int cardStyle,String strTC, String strARPC, int nIcFlag,String strAID,String strTimeOut) {
        style = cardStyle;
        int timeOut = Integer.parseInt(strTimeOut);
        Log.e(tag, "getICCardInfo");
        if (timeOut < 0) {
            return getParamErr();
        }else {
            style = cardStyle;
        }
        if(cardStyle == 3){
            style = 2;
        }
        isWorking = true;
        s_bCancel = false;
        int nRet = 0;
        start();
        String strRet = "";
        String[] test = null;
        byte[] szAID = new byte[2048];
        byte[] szTC = new byte[2048];
        byte[] szTagList = new byte[1024];
        byte[] szAmtInfo = new byte[10240];
        byte[] szCardNo = new byte[2048];
        if (s_bCancel) {
            nRet = -7;
        }
        Log.e(tag, "nRet =" + nRet);

        if (nRet == 0) {
            String strAID1 = new String(szAID, 0, szAID.length).trim();
            String strTC1 = new String(szTC, 0, szTC.length).trim();
            String strTagList1 = new String(szTagList, 0, szTagList.length).trim();
            String strCardNo = new String(szCardNo, 0, szCardNo.length).trim();
            String strAmtInfo = new String(szAmtInfo, 0, szAmtInfo.length).trim();

            int len = strTC1.length();
            int len1 = strTagList1.length();
            if (len > 1 && strTC1.charAt(len - 1) == 'F') {
                strTC1 = strTC1.substring(0, len - 1);
            }
            if (len1 > 1 && strTagList1.charAt(len1 - 1) == 'F') {
                strTagList1 = strTagList1.substring(0, len1 - 1);
            }
            strRet = "1";
            strRet += "@";
            strRet += cardStyle;
            strRet += "@";
            strRet += strAID1;
            strRet += "@";
            strRet += strTC1;
            strRet += "@";
            strRet += strTagList1;
            strRet += "@";
            strRet += strCardNo;
            strRet += "@";
            strRet += strAmtInfo;
            test = strRet.split("@");
        } else {
            test = getError(nRet);
        }
        quit();
        isWorking = false;
        return test;
    }


    private String[] getError(int nRetVal) {
        String strErrCode = "DRV0000001";
        StringBuilder output = new StringBuilder();
        output.append("0");
        output.append("@");
        // -1 and -203 both give DRV0000005, -3 gives DRV0000002, -7 (cancel) DRV000011, -101
        // DRV0000101 and -204 DRV0000204; anything else gives DRV0000001. The result is always
        // ["0", code].
        if (nRetVal == -1) {
            strErrCode = "DRV0000005";
        } else if (nRetVal == -3) {
            strErrCode = "DRV0000002";
        } else if (nRetVal == -7) {
            strErrCode = "DRV000011";
        } else if (nRetVal == -101) {
            strErrCode = "DRV0000101";
        } else if (nRetVal == -203) {
            strErrCode = "DRV0000005";
        } else if (nRetVal == -204) {
            strErrCode = "DRV0000204";
        } else {
            strErrCode = "DRV0000001";
        }
        output.append(strErrCode);
        return output.toString().split("@");
    }

    @Override
    public byte[] getFinancialOpenCommad() {
        return null;
    }

    @Override
    public byte[] getFinancialCloseCommad() {
        // Style 2, which includes card style 3 after mapping, closes business 50; style 1 and
        // every other style close 49.
        if (style == IC_INFO){
            return BusinessInstruct.CloseBusiness((byte) 49);
        } else if(style == IC_CANCEL){
            return BusinessInstruct.CloseBusiness((byte) 50);
        } else {
            return BusinessInstruct.CloseBusiness((byte) 49);
        }
    }

    @Override
    protected void sendEnd(){
        super.sendEnd();
        byte[] buffer = new byte[1024];
        // After the base class ends, waits up to five 500 ms pauses and reads after each of the
        // first four. It stops early when the reader sends the three bytes 0x02 0x0F 0x03; the
        // fifth pause ends the loop without a read, and an interruption stops the wait.
        int times = 5;
        while (times-- != 0){
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }

            // 最后一次等待后不再读取
            if (times == 0) {
                break;
            }

            int ret = readData(buffer,1024,1);

            if(ret == 3 && buffer[0] == 0x02 && buffer[1] == 0x0F && buffer[2] == 0x03 ){
                break;
            }
        }
    }

    @Override
    public Object getTestData(Object object) {
        String strRet[] = null;
        ICCardData data = (ICCardData) object;
        // style is set from the raw card style before dispatch, and cancelRead does not remap it,
        // so a cancel request with card style 3 closes with code 49. Styles outside 1 to 4 return
        // null.
        style = data.cardStyle;
        if (data.style ==  IC_INFO){
            strRet = getICCardInfo(data.cardStyle,data.tag,data.list,data.timeOut);
        }else if(data.style == IC_CANCEL){
            strRet = cancelRead(data.timeOut);
        }else if(data.style == IC_CHECK){
            strRet = checkQRPC(data.cardStyle,data.strTxData,data.strARPC,data.timeOut);
        }else if(data.style == IC_WRITE){
            strRet = writeICScript(data.cardStyle,data.strScript,data.timeOut);
        }
        return strRet;
    }

    @Override
    protected int readData(byte[] dataBuff, int length, int timeOut) {
       // The native call takes the timeout first, then the length and the buffer; its count is
       // returned unchanged.
       int ret = read_buffer(timeOut,length,dataBuff);

        if (ret > 0) {
            byte[] data = new byte[ret];
            System.arraycopy(dataBuff,0,data,0,ret);
        }

        return ret;
    }

    @Override
    protected int writeData(byte[] dataBuff, int length) {
        // getRealReadedLength decides how many bytes are sent; write_buffer gets the original
        // array with that length.
        length = getRealReadedLength(dataBuff,length);
        byte[] data = new byte[length];
        System.arraycopy(dataBuff,0,data,0,length);

        return write_buffer(dataBuff,length);
    }

    static {
        // Runs once when the class is initialized; a missing library throws UnsatisfiedLinkError
        // then, before any native method is used.
        System.loadLibrary("IcCard");
    }

    private native int read_buffer(int timeout, int dataLen, byte[] szWriteData);

    private native int write_buffer(byte szWriteData[], int dataLen);

    //从模块中获取数据
    private native int CT_GetIccInfo(int Channel, String gszAIDList, String aryTagList, byte[] strAID,
                                     byte[] strTC, byte[] strScript,byte[] CardAtr,byte[] strTmp, int Timeout);
    //取TC/ARQC
    private native int CT_CheckArpc(int Channel,byte[] strTxData, int nARPCLen, byte[] strARPC, byte strTC[], int Timeout);
    //执行IC脚本
    private native int CT_ExeICScript(int Channel,byte[] mIcScript,int Len_1, byte[] mIcScriptRet);

    //取交易明细
    private native int CT_GetTxDetail(int Channel,String gszAIDList,byte[] strACNo, int Timeout);
    //主动取消IC卡读卡
    private native int CT_CancelReadICCard(int Time);

}
