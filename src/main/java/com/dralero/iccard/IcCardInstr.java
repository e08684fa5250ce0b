/*
 * Carries out IC card operations (read card info, check the issuer ARPC, run an issuer script,
 * cancel) by packing the arguments into a JSON object. Each JSON object is sent behind a two-byte
 * instruction prefix through the inherited SendRecv, and each JSON reply is parsed into a String
 * array whose first element is "1" for success or "0" for failure. Static flags enforce a call
 * order: a successful App_getICCardInfo enables App_checkQRPC, and an App_checkQRPC that gets any
 * reply enables App_writeICScript. getTestData routes an ICCardData request to one of these four
 * operations, and readData/writeData hand raw I/O to native methods.
 */
package com.dralero.iccard;

import android.util.Log;

import com.dralero.financial.FinancialBase;
import com.dralero.t5.util.dev.BusinessInstruct;
import com.dralero.util.StringUtil;
import com.dralero.util.WriteLog;
import com.dralero.util.financial.ICCardData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <ul>
 * 功能：
 * <li>IC卡操作指令的具体实现类
 * <p/>
 * </ul>
 */
public class IcCardInstr extends FinancialBase {

    /**
     * Result code put in place of nRet when a cancel is detected; IcInfoPackRes turns it into a
     * null result and getError maps it to the "cancelled" message.
     */
    private final int CANCAEL_ERR = -7;
    /**
     * Operation selectors matched against ICCardData.style in getTestData.
     */
    public static final int IC_INFO = 0x01;
    public static final int IC_CANCEL = 0x02;
    public static final int IC_CHECK = 0x03;
    public static final int IC_WRITE = 0x04;

    private static final String tag = "ICCardStr";


    public IcCardInstr() {

    }

    /**
     * Set from the caller's iIcFlag, with 3 folded into 2, and read by getFinancialCloseCommad to
     * choose the close command byte.
     */
    private int style = IC_INFO; // ins1 操作类型

    /**
     * Static, so it is shared by every instance. It is cleared at the start of App_getICCardInfo,
     * set true only when IcInfoPackRes parses a successful reply, and checked by App_checkQRPC.
     */
    private static boolean s_IC_InfoRun = false; // 先执行获取IC卡信息，才可以操作成功
    /**
     * Cleared at the start of App_checkQRPC and set true by IcArpcPackRes whenever a reply arrived
     * (nRet > 0), even when the state was a failure or the JSON was malformed. App_writeICScript
     * checks it and never clears it.
     */
    private static boolean s_IC_ArpcRun = false; // 先执行获取QRPC，才可以操作成功
    /**
     * Reset to false when each operation starts and set true by Cancel; App_checkQRPC and
     * App_writeICScript replace their send result with CANCAEL_ERR when it is true.
     */
    private static boolean s_bCancel = false; // 设置是否为取消状态，取消生效为true。
    /**
     * Raised around each send; Cancel only sends anything while it is true.
     */
    private static boolean isWorking = false; //判断指令是否正在执行
    private static boolean s_IcFlag = true;

    /**
     * Request keys for the card-info call; PackDataByTag stores each value together with a paired
     * "...Len" key that holds its character count.
     */
    private static final String TagIcFalgLen = "IcFalgLen";
    private static final String TagIcFlag = "IcFlag";
    private static final String TagTimeOutLen = "TimeOutLen";
    private static final String TagTimeOut = "TimeOut";
    private static final String TagTagListLen = "TagListLen";
    private static final String TagTagList = "TagList";
    private static final String TagAidListLen = "AidListLen";
    private static final String TagAidList = "AidList";
    private static final String TagTransDateLen = "TransDateLen";
    private static final String TagTransDate = "TransDate";
    private static final String TagTransTypeLen = "TransTypeLen";
    private static final String TagTransType = "TransType";

    /**
     * Request keys for the ARPC check, sent with the IcFlag and TimeOut keys.
     */
    private static final String TagArpcLen = "ArpcLen";
    private static final String TagArpc = "Arpc";
    private static final String TagTxDataLen = "TxDataLen";
    private static final String TagTxData = "TxData";

    /**
     * Script request keys; ScriptResult is read back from the script reply.
     */
    private static final String TagScriptLen = "ScriptLen";
    private static final String TagScript = "Script";
    private static final String TagScriptResultLen = "ScriptResultLen";
    private static final String TagScriptResult = "ScriptResult";
    private static final String TagTestLen = "Testlen";
    private static final String TagTest = "Test";


    /**
     * Reply keys read by the parsers; State is "1" or "true" on success, and the remaining keys
     * carry the card fields and cryptograms.
     */
    private static final String TagState = "State";
    private static final String TagIcInfo = "IcInfo";
    private static final String TagIcInfoLen = "IcInfoLen";
    private static final String TagIcCardNo = "IcCardNo";
    private static final String TagIcCardNoLen = "IcCardNoLen";
    private static final String TagIcDetail = "IcDetail";
    private static final String TagIcDetailLen = "IcDetailLen";
    private static final String TagIcTrack2 = "IcTrack2";
    private static final String TagIcTrack2Len = "IcTrack2Len";
    private static final String TagArqc = "Arqc";
    private static final String TagArqcLen = "ArqcLen";

    private static final String TagTc = "Tc";
    private static final String TagTcLen = "TcLen";


    static {
        // Runs once at class initialization and loads the native library behind the native methods
        // at the end of the class; a missing library throws UnsatisfiedLinkError here.
        System.loadLibrary("IcCard");
    }

    /**
     * IC卡ic_setInfoRunFlag 置位 ic_getInfoRunFlag 判断置位情况
     *
     * @param bInfo 标志变量
     */
    private void ic_SetInfoRunFlag(Boolean bInfo) {


        // Writes the shared static, so a call from any instance changes the precondition for all
        // of them.
        s_IC_InfoRun = bInfo;
    }

    private boolean ic_GetInfoRunFlag() {


        return s_IC_InfoRun;
    }


    /**
     * 功能：IC卡ic_setArpcRunFlag 置位
     * ic_getArpcRunFlag 获取状态置位
     *
     * @param bInfo 标志变量
     */
    private void ic_SetArpcRunFlag(Boolean bInfo) {


        s_IC_ArpcRun = bInfo;
    }

    private boolean ic_GetArpcRunFlag() {


        return s_IC_ArpcRun;
    }

    /**
     * IC卡获取ICCardInfo的Json打包
     *
     * @param iIcFlag    代表是联机还是脱机交易，1表示联机，2表示脱机
     * @param timeOut    超时时间，单位为秒
     * @param aryTagList 卡读取过程中需要返回的EMV标签列表
     * @param strAIDList AID列表
     * @param transDate  交易日期
     * @param transType  交易类型
     * @return String Json格式打包metadata数据
     */

    private String IcInfoPackJson(int iIcFlag, String timeOut, String aryTagList,
                                  String strAIDList, String transDate, String transType) {
        JSONObject jsonObject = new JSONObject();

        // Any flag other than 1, including 3, is sent as "2", so the flag value is always one
        // character long.
        if (iIcFlag == 1) {
            PackDataByTag(jsonObject, TagIcFalgLen, "1".length(), TagIcFlag, "1");
        } else {
            PackDataByTag(jsonObject, TagIcFalgLen, "1".length(), TagIcFlag, "2");
        }

        // Each string must be non-null, because length() is called on it; the lengths are
        // character counts, and the timeout is forwarded as the caller's text.
        PackDataByTag(jsonObject, TagTimeOutLen, timeOut.length(), TagTimeOut, timeOut);
        PackDataByTag(jsonObject, TagTagListLen, aryTagList.length(), TagTagList, aryTagList);
        PackDataByTag(jsonObject, TagAidListLen, strAIDList.length(), TagAidList, strAIDList);
        PackDataByTag(jsonObject, TagTransDateLen, transDate.length(), TagTransDate, transDate);
        PackDataByTag(jsonObject, TagTransTypeLen, transType.length(), TagTransType, transType);

        return jsonObject.toString();
    }


    /**
     * IC卡获取ICCardInfo的Json解析
     *
     * @param nRet     发送返回的数据长度
     * @param iIcFlag  代表是联机还是脱机交易，1表示联机，2表示脱机
     * @param jason_br 发送后的返回数据
     * @return 返回值组包成String[]格式，并return
     */
    private String[] IcInfoPackRes(int nRet, int iIcFlag, byte[] jason_br) {

        StringBuilder dataList = new StringBuilder();
        String[] ret_list;

        // There are three outcomes: a positive nRet means a reply was received and is parsed;
        // CANCAEL_ERR yields null; any other value, including -12 set by the caller, goes to
        // getConvertMsg.
        if (nRet > 0) {
            //解析获取的IC卡信息
            JSONObject json_rec;
            // The whole receive buffer is decoded with the platform charset, not just nRet bytes.
            String str = new String(jason_br);
            try {
                Log.e(tag, "JSONObject start len =" + str.length());
                json_rec = new JSONObject(str);
                Log.e(tag, "JSONObject start = 1");

                String statusString = json_rec.optString(TagState);
                Log.e(tag, "statusString  " + statusString);

                // optString returns "" for a missing key, so a reply without State falls into the
                // failure branch.
                if (statusString.equals("1") || statusString.equals("true")) {

                    String szCardNo = json_rec.optString(TagIcCardNo);
                    String szTrack = json_rec.optString(TagIcTrack2);
                    String szDetail = json_rec.optString(TagIcDetail);
                    String szArqc = json_rec.optString(TagArqc);
                    String szInfo = json_rec.optString(TagIcInfo);

                    Log.e(tag, "szCardNo len =" + szCardNo.length());
                    Log.e(tag, "szTrack len =" + szTrack.length());
                    Log.e(tag, "szInfo =" + szInfo);
                    Log.e(tag, "szDetail =" + szDetail);
                    Log.e(tag, "===> szArqc =" + szArqc);

                    // Builds "1@flag@info@cardNo@track2@arqc@detail" and splits it on "@". split
                    // drops trailing empty strings, so an empty detail and arqc give 5 elements
                    // instead of 7, and an "@" inside any field shifts the later positions.
                    dataList.append("1");
                    dataList.append("@");
                    dataList.append("" + iIcFlag);
                    dataList.append("@");
                    dataList.append(szInfo);
                    dataList.append("@");
                    dataList.append(szCardNo);
                    dataList.append("@");
                    dataList.append(szTrack);
                    dataList.append("@");
                    dataList.append(szArqc);
                    dataList.append("@");
                    dataList.append(szDetail);

                    ret_list = dataList.toString().split("@");

                    // This is the only place the info flag becomes true, which unlocks
                    // App_checkQRPC.
                    ic_SetInfoRunFlag(true);
                    Log.e(tag, "ic_SetInfoRunFlag  true");
                    WriteLog.combineData("CT_getICCardInfo", "dataList len" + dataList.length());
                } else {
                    String szError = json_rec.optString("Error");

                    // A missing or non-numeric Error field throws NumberFormatException, which the
                    // catch below handles the same way as a malformed reply.
                    int parseInt = Integer.parseInt(szError);  //异常

                    Log.i(tag, "parseInt  ret  " + parseInt);
                    WriteLog.combineData("CT_getICCardInfo", "ret" + parseInt);
                    // getError always returns a two-element array, "0" followed by the message for
                    // the device error code.
                    ret_list = getError(parseInt);


                    ic_SetInfoRunFlag(false);
                }

            } catch (JSONException | NumberFormatException e) {

                // Both a malformed reply and a non-numeric Error field are reported through
                // getConvertMsg with code -1, and the info flag keeps the false value set at the
                // start of App_getICCardInfo.
                ret_list = getConvertMsg(1, -1);
                e.printStackTrace();
            }

        } else if (nRet == CANCAEL_ERR) {
            ret_list = null;
        } else {
            ret_list = getConvertMsg(1, nRet);
        }

        return ret_list;
    }


    /**
     * IC卡ARPC的Json封包
     *
     * @param iIcFlag    代表是联机还是脱机交易，1表示联机，2表示脱机
     * @param strARPC    发卡行返回的ARPC
     * @param strTxData  完整的交易数据
     * @param timeOut    超时时间，单位为秒
     * @return String Json格式打包metadata数据
     */
    private String IcArpcPackJson(int iIcFlag, String strARPC, String strTxData, String timeOut) {
        JSONObject jsonObject = new JSONObject();


        // Uses the same flag rule as IcInfoPackJson: only 1 stays "1", and every other value
        // becomes "2".
        if (iIcFlag == 1) {
            PackDataByTag(jsonObject, TagIcFalgLen, "1".length(), TagIcFlag, "1");
        } else {
            PackDataByTag(jsonObject, TagIcFalgLen, "1".length(), TagIcFlag, "2");
        }

        PackDataByTag(jsonObject, TagArpcLen, strARPC.length(), TagArpc, strARPC);
        PackDataByTag(jsonObject, TagTxDataLen, strTxData.length(), TagTxData, strTxData);
        PackDataByTag(jsonObject, TagTimeOutLen, timeOut.length(), TagTimeOut, timeOut);

        return jsonObject.toString();
    }


    /**
     * IC卡ARPC的Json解析
     *
     * @param nRet     调用发送返回的值,小于0为异常
     * @param iIcFlag  代表是联机还是脱机交易，1表示联机，2表示脱机
     * @param jason_br 返回METADATA封包数据
     * @return String[] 分割后的解析结果
     */
    private String[] IcArpcPackRes(int nRet, int iIcFlag, byte[] jason_br) {
        StringBuilder dataList = new StringBuilder();
        String[] ret_list;
        if (nRet > 0) {

            JSONObject json_rec;
            String str = new String(jason_br);
            try {
                Log.e(tag, "JSONObject start =" + str);
                json_rec = new JSONObject(str);
                String statusString = json_rec.optString(TagState);
                Log.e(tag, "JSONObject start = 1");
                if (statusString.equals("1") || statusString.equals("true")) {

                    String szTC = json_rec.optString(TagTc);
                    Log.e(tag, "TC  =" + szTC);
                    // The success layout is "1", the flag and the TC; the failure layout has the
                    // same three positions, with a fixed failure text in place of the TC.
                    dataList.append("1");
                    dataList.append("@");
                    dataList.append("" + iIcFlag);
                    dataList.append("@");
                    dataList.append(szTC);
                } else {
                    dataList.append("0");
                    dataList.append("@");
                    dataList.append("" + iIcFlag);
                    dataList.append("@");
                    dataList.append("ARPC失败");
                }
                ret_list = dataList.toString().split("@");

                // Set even after a failed state, so a later App_writeICScript is allowed whenever
                // the card answered at all.
                ic_SetArpcRunFlag(true);


            } catch (JSONException e) {
                dataList.append("0");
                dataList.append("@");
                dataList.append("" + iIcFlag);
                dataList.append("@");
                dataList.append("ARPC失败");

                ret_list = dataList.toString().split("@");
                ic_SetArpcRunFlag(true);
                e.printStackTrace();

            }
            WriteLog.combineData("CT_checkQRPC", "dataList" + dataList.toString());
        } else {
            // When no reply arrived, the code maps through getError; for example -3 or -6 become
            // the timeout message and CANCAEL_ERR becomes the cancelled message.
            ret_list = getError(nRet);
            WriteLog.combineData("CT_checkQRPC", "ret" + nRet);
        }

        return ret_list;
    }


    /**
     * IC卡SCRIPT的json封包
     *
     * @param iIcFlag    代表是联机还是脱机交易，1表示联机，2表示脱机
     * @param strScript  发卡行提供给终端的执行脚本命令
     * @param timeOut    超时时间，单位为秒
     * @return String ic卡完成SCRIPT的整小包数据
     */
    private String IcScriptPackJson(int iIcFlag, String strScript, String timeOut) {
        JSONObject jsonObject = new JSONObject();

        if (iIcFlag == 1) {
            PackDataByTag(jsonObject, TagIcFalgLen, "1".length(), TagIcFlag, "1");
        } else {
            PackDataByTag(jsonObject, TagIcFalgLen, "1".length(), TagIcFlag, "2");
        }
        Log.i(tag, "==> strScript" + strScript);
        PackDataByTag(jsonObject, TagScriptLen, strScript.length(), TagScript, strScript);
        PackDataByTag(jsonObject, TagTimeOutLen, timeOut.length(), TagTimeOut, timeOut);

        return jsonObject.toString();
    }


    /**
     * 功能：IC卡完成SCRIPT的返回报文的解析
     *
     * @param nRet     发送写sript返回的值，大于0表示收到返回数据
     * @param ins1     操作标志位
     * @param jason_br 返回METADATA封包数据
     * @return String[] 分割METADATA解析数据
     */
    private String[] IcScriptPackRes(int nRet, int ins1, byte[] jason_br) {
        StringBuilder dataList = new StringBuilder();
        String[] ret_list;
        if (nRet > 0) {
            JSONObject json_rec;
            String str = new String(jason_br);
            try {
                Log.e(tag, "JSONObject start =" + str);
                json_rec = new JSONObject(str);
                Log.e(tag, "JSONObject start = 1");
                String statusString = json_rec.optString(TagState);
                Log.e(tag, "JSONObject start = 1");
                if (statusString.equals("1") || statusString.equals("true")) {

                    String szScriptResult = json_rec.optString(TagScriptResult);

                    Log.e(tag, "===> szScriptResult =" + szScriptResult);

                    // On success the result is "1", the flag, and the script result (3 elements).
                    // Failure gives only "0" and a message (2 elements), with no flag.
                    dataList.append("1");
                    dataList.append("@");
                    dataList.append("" + ins1);
                    dataList.append("@");
                    dataList.append(szScriptResult);
                } else {
                    dataList.append("0");
                    dataList.append("@");
                    dataList.append("脚本写失败");
                }
                ret_list = dataList.toString().split("@");


            } catch (JSONException e) {
                dataList.append("0");
                dataList.append("@");
                dataList.append("脚本写失败");

                ret_list = dataList.toString().split("@");
                e.printStackTrace();
            }

            WriteLog.combineData("CT_writeICScript", "dataList" + dataList.toString());
        } else {
            Log.i(tag, "App_writeICScript  error");
            ret_list = getError(nRet);
            WriteLog.combineData("CT_writeICScript", "ret" + nRet);
        }
        return ret_list;
    }


    /**
     * 功能：将错误码转换为"0"加错误信息的分割结果
     *
     * @param nRet 错误码
     * @return ret_list
     */
    private String[] getError(int nRet) {
        // Each code maps to a fixed message, and any code not listed here (for example -12)
        // becomes the unknown-error text.
        StringBuilder dataList = new StringBuilder();
        dataList.append("0");
        dataList.append("@");

        switch (nRet) {
            case -1:
            case -203:
                dataList.append("接口参数错误");
                break;
            case -2:
                dataList.append("发送数据失败，请检查设备和蓝牙连接");
                break;
            case -3:
            case -6:
                dataList.append("超时错误");
                break;
            case -101:
                dataList.append("上电失败");
                break;
            case -204:
                dataList.append("获取ARQC失败");
                break;
            case -7:
                dataList.append("已取消");
                break;
            default:
                dataList.append("未知错误");
                break;
        }
        return dataList.toString().split("@");
    }


    /**
     * IC卡信息读取-local接口
     *
     * @param iIcFlag    代表是联机还是脱机交易，1表示联机，2表示脱机
     * @param transType  交易类型
     * @param transDate  交易日期
     * @param aryTagList 卡读取过程中需要返回的EMV标签列表
     * @param strAIDList AID列表
     * @param timeOut    超时时间，单位为秒
     * @return String[]
     */

    public String[] App_getICCardInfo(int iIcFlag, String transType, String transDate, String aryTagList, String strAIDList, String timeOut) {

        // Cleared first, so after any failed or cancelled read App_checkQRPC stays blocked until a
        // later read succeeds.
        ic_SetInfoRunFlag(false);
        // A non-numeric timeout throws NumberFormatException out of this method; a negative one
        // returns getParamErr, while zero is accepted.
        int ntimeOut = Integer.parseInt(timeOut);
        WriteLog.combineData("App_getICCardInfo", "iIcFlag" + iIcFlag + "aryTagList" + aryTagList + "strAIDList" + strAIDList);
        Log.e(tag, "getICCardInfo");

        if (ntimeOut < 0) {
            return getParamErr();
        }

        // Flag 3 shares style 2, which makes getFinancialCloseCommad pick the second close byte.
        style = iIcFlag;
        if (iIcFlag == 3)
            style = 2;
        isWorking = true;
        s_bCancel = false;

        // The request frame is fixed at 1024 bytes, so JSON longer than 1022 bytes makes the
        // arraycopy below throw.
        byte buffer[] = new byte[1024];
        byte RxBuff[] = new byte[1024 * 3];
        // The instruction bytes occupy the start of the frame, and the JSON starts at offset 2.
        System.arraycopy(CMD_IC_INFO, 0, buffer, 0, CMD_IC_INFO.length);
        String recvJson = new String();
        //POS->Payment Machine
        String jsonObject = IcInfoPackJson(iIcFlag, timeOut, aryTagList, strAIDList, transDate, transType);
        String[] ret_list;
        Log.e(tag, "===> jsonObject" + jsonObject);
        if (jsonObject != null) {
            byte[] StrJson = jsonObject.getBytes();
            // avoid jsonObject out of buffer ,reserve 2 byte for instruction.
            System.arraycopy(StrJson, 0, buffer, 2, StrJson.length);
            int BuffSize = StrJson.length + 2;
            Log.i(tag, "getICCardInfo  timeOut  " + ntimeOut);
            // The exchange gets two more than the requested timeout; for example "30" is passed on
            // as 32.
            int nRet = this.SendRecv(0, (byte) 0x02, (byte) 0x03, buffer, BuffSize, RxBuff, ntimeOut + 2);
            // A result of exactly 2 is treated as an empty card reply: a cancel is issued and the
            // code becomes -12, which IcInfoPackRes reports through getConvertMsg.
            if (nRet == 2) {
                Log.i(tag, "  IC info Len = 0, then close IC ");
                App_cancelRead(timeOut);
                nRet = -12;
            }

            Log.e(tag, " getICCardInfo nRet =" + nRet);

            // A cancel seen by the base class overrides any result with CANCAEL_ERR, so the caller
            // gets null.
            boolean cancel = GetBaseCancelRecv();
            if (cancel) {
                Log.i(tag, "++++> IC Card Cancel ");
                nRet = CANCAEL_ERR;
            }
            Log.e(tag, " getICCardInfo after  nRet =" + nRet);
            ret_list = IcInfoPackRes(nRet, iIcFlag, RxBuff);

            Log.e(tag, "quit");
            quit();

            isWorking = false;
        } else {
            ret_list = getConvertMsg(1, -1);
            ic_SetInfoRunFlag(false);
            return ret_list;
        }
        Log.e(tag, "return data list");
        return ret_list;
    }


    /**
     * Acts only while an operation is running. It sends the close command chosen by style, invokes
     * the native cancel, calls quit and marks s_bCancel; it returns 0 when it acted and 1
     * otherwise.
     */
    private int Cancel(int cancelTime) {
        if (isWorking) {
            byte[] cancelBuff = getFinancialCloseCommad();
            CT_CancelReadICCard(cancelTime);
            if (cancelBuff != null) {
                int sendCommData = sendCommData(cancelBuff, cancelBuff.length);
            }
            quit();
            if (!s_bCancel) {
                s_bCancel = true;
            }
            return 0;
        }

        return 1;
    }


    /**
     * IC卡操作取消-local 接口
     *
     * @param timeOut 操作超时时间设置，单位为秒
     * @return String[]
     */
    public String[] App_cancelRead(String timeOut) {
        StringBuilder dataList = new StringBuilder();
        // Only -1 is rejected; other negative timeouts are passed on to SendData and
        // ReadDataFromTransPort.
        int ntimeOut = Integer.parseInt(timeOut);
        WriteLog.combineData("App_cancelRead", "strTimeout" + timeOut);
        Log.e(tag, "[cancelRead] start ");
        if (ntimeOut == -1) {
            return getParamErr();
        }

        // The base-class cancel flag is held set for about one second and then cleared before the
        // cancel instruction is sent.
        BaseCancelRecv(true);//SET

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            getError(-1);
            e1.printStackTrace();
        }
        BaseCancelRecv(false);//clear

        JSONObject jsonObject = new JSONObject();
        isWorking = true;
        s_bCancel = false;

        PackDataByTag(jsonObject, TagTimeOutLen, timeOut.length(), TagTimeOut, timeOut);
        Log.e(tag, "===> jsonObject" + jsonObject.toString());

        String jsonString = jsonObject.toString();
        Log.e(tag, "===> jsonObject" + jsonString);
        String[] ret_list;
        if (jsonString != null) {

            // The frame sent is only the two cancel instruction bytes; the timeout JSON above is
            // only logged.
            byte[] StrJson2 = new byte[2];
            System.arraycopy(CMD_IC_INFO_CANCEL, 0, StrJson2, 0, CMD_IC_INFO_CANCEL.length);
            int nRet = this.SendData((byte) 0x02, (byte) 0x03, StrJson2, StrJson2.length, ntimeOut);
            Log.e(tag, "nRet =" + nRet);

            // A return of 0 from SendData counts as sent. Up to 200 reply bytes are then read and
            // only logged, so the outcome does not depend on the read.
            if (nRet == 0) {
                byte TempBuff[] = new byte[200];

                int ReadRet = this.ReadDataFromTransPort(TempBuff, 200, ntimeOut);
                if (ReadRet > 0) {
                    Log.e(tag, "===> ReadDataFromTransPort" + StringUtil.bytesToHexString(TempBuff));
                }

                dataList.append("1");
                dataList.append("@");
                dataList.append("取消成功");
                ret_list = dataList.toString().split("@");

                WriteLog.combineData("CT_cancelRead", "dataList" + dataList.toString());
            } else {
                // Both branches put "1" first, so only the message tells "cancelled" from "cancel
                // failed".
                dataList.append("1");
                dataList.append("@");
                dataList.append("取消失败");
                ret_list = dataList.toString().split("@");
                WriteLog.combineData("CT_cancelRead", "dataList" + dataList.toString());
            }
            quit();
            isWorking = false;
        } else
            return getError(-1);
        return ret_list;
    }


    /**
     * 功能：IC卡校验 QRPC-local接口
     *
     * @param iIcFlag   代表是联机还是脱机交易，1表示是联机，2表示脱机
     * @param strTxData 完整的交易数据
     * @param strARPC   发卡行返回的ARPC
     * @param timeOut   超时时间，单位为秒
     * @return String[]
     */
    public String[] App_checkQRPC(int iIcFlag, String strTxData, String strARPC, String timeOut) {

        // The early return uses this three-element array, which leaves index 2 null.
        String[] ret_list = new String[3];

        boolean bFlag = ic_GetInfoRunFlag();

        ic_SetArpcRunFlag(false);

        Log.i(tag, "App_checkQRPC");

        WriteLog.combineData("App_checkQRPC", "iIcFlag" + iIcFlag + "strTxData" + strTxData + "strARPC" + strARPC);
        if (!bFlag)        //  是否执行获取IC信息接口
        {
            ret_list[0] = "0";
            ret_list[1] = "使用条件不满足, 请先执行获取IC卡信息操作";
            quit();
            isWorking = false;
            return ret_list;
        }


        Log.i(tag, "App_checkQRPC  1");

        // getTime converts the text timeout; a negative result is returned as a parameter error
        // before any flag or state changes.
        int ntimeOut = getTime(timeOut);
        if (ntimeOut < 0) {
            return getParamErr();
        }

        style = iIcFlag;
        if (iIcFlag == 3)
            style = 2;
        isWorking = true;
        s_bCancel = false;
        byte[] response = new byte[2048];

        String jsonObject = IcArpcPackJson(iIcFlag, strARPC, strTxData, timeOut);
        String[] retlist;
        Log.e(tag, "===> jsonObject" + jsonObject);
        if (jsonObject != null) {

            byte[] StrJson = jsonObject.getBytes();
            int nCmdLen = StrJson.length;
            Log.e(tag, "length " + jsonObject.length() + " nCmdLen is " + nCmdLen);
            // Sized exactly to the two instruction bytes plus the JSON bytes, so there is no
            // fixed-size limit on the request here.
            byte[] buff = new byte[nCmdLen + 2];
            System.arraycopy(CMD_IC_ARPC, 0, buff, 0, CMD_IC_ARPC.length);
            System.arraycopy(StrJson, 0, buff, 2, buff.length - 2);


            // The reply is read into a 2048-byte buffer, and the whole buffer is handed to
            // IcArpcPackRes.
            int nRet = this.SendRecv(0, (byte) 0x02, (byte) 0x03, buff, buff.length, response, ntimeOut);

            // Cancel may have set s_bCancel during the exchange; in that case the result becomes
            // the cancelled code whatever the device returned.
            if (s_bCancel) {
                nRet = CANCAEL_ERR;
            }
            Log.e(tag, "nRet =" + nRet);
            retlist = IcArpcPackRes(nRet, iIcFlag, response);
            quit();
            isWorking = false;


        } else
            return getError(-1);

        return retlist;
    }


    /**
     * 功能：IC卡完成SCRIPT -local接口
     *
     * @param iIcFlag   代表是联机还是脱机交易，1表示联机，2表示脱机
     * @param strScript 发卡行提供给终端的执行脚本命令
     * @param timeOut   操作超时时间设置，单位为秒
     * @return String[] 返回的数据
     */

    public String[] App_writeICScript(int iIcFlag, String strScript, String timeOut) {
        // The precondition failure returns this three-element array, with index 2 left null.
        String[] ret_list = new String[3];
        WriteLog.combineData("App_writeICScript", "iIcFlag" + iIcFlag + "strScript" + strScript + "strTimeout" + timeOut);
        // The ARPC flag is never cleared here, so scripts can be run repeatedly after one
        // App_checkQRPC that got a reply.
        if (!ic_GetArpcRunFlag()) {
            ret_list[0] = "0";
            ret_list[1] = "使用条件不满足, 请先执行获取IC卡ARPC操作";
            return ret_list;
        }

        int ntimeOut = getTime(timeOut);

        Log.e(tag, "writeICScript");
        if (ntimeOut < 0) {
            return getParamErr();
        }

        style = iIcFlag;
        if (iIcFlag == 3)
            style = 2;
        isWorking = true;
        s_bCancel = false;

        // A 1024-byte frame again: JSON longer than 1022 bytes makes the copy at the next step
        // throw.
        byte[] buff = new byte[1024];
        byte[] buf = new byte[2048];
        System.arraycopy(bInstrIcScript, 0, buff, 0, bInstrIcScript.length);


        String strJson = IcScriptPackJson(iIcFlag, strScript, timeOut);
        Log.e(tag, "===> jsonObject" + strJson);

        String[] retlist;
        if (strJson != null) {

            // The copy and the send length both use the byte count of the JSON; the send length
            // also counts the two instruction bytes.
            byte[] StrJson = strJson.getBytes();
            System.arraycopy(StrJson, 0, buff, 2, StrJson.length);

            int nRet = this.SendRecv(0, (byte) 0x02, (byte) 0x03, buff, StrJson.length + 2, buf, ntimeOut);
            if (s_bCancel) {
                nRet = CANCAEL_ERR;
            }
            Log.e(tag, "nRet =" + nRet);
            retlist = IcScriptPackRes(nRet, iIcFlag, buf);
            quit();
            isWorking = false;


        } else
            return getError(-1);


        return retlist;
    }


    /**
     * 功能：IC卡读取ICCard 重写
     *
     * @param bt_Buff    读取的返回缓存空间
     * @param BuffLen    读取的返回缓存空间长度
     * @param nTimeoutMS 读取的超时时间 ms
     * @return Ret
     */
    @Override
    protected int readData(byte[] bt_Buff, int BuffLen, int nTimeoutMS) {
        // The native read takes its arguments in the order timeout, length, buffer; a positive
        // return is the number of bytes read into bt_Buff.
        int Ret = read_buffer(nTimeoutMS, BuffLen, bt_Buff);

        if (Ret > 0) {
            byte[] bt = new byte[Ret];
            System.arraycopy(bt_Buff, 0, bt, 0, Ret);
        }
        return Ret;
    }

    /**
     * IC卡写卡 重写
     *
     * @param bt_WriteBuff data
     * @param BuffLen      data len
     * @return write_buffer
     */
    @Override
    protected int writeData(byte[] bt_WriteBuff, int BuffLen) {
        // The length is recomputed by the inherited getRealReadedLength, and the native write
        // sends that many bytes from the start of the caller's buffer.
        BuffLen = getRealReadedLength(bt_WriteBuff, BuffLen);
        byte[] bt = new byte[BuffLen];
        System.arraycopy(bt_WriteBuff, 0, bt, 0, BuffLen);
        return write_buffer(bt_WriteBuff, BuffLen);
    }


    @Override
    public byte[] getFinancialOpenCommad() {
        return null;
    }

    @Override
    public byte[] getFinancialCloseCommad() {
        // Only style 2 selects 0x32; style 1 and every other value fall back to 0x31. For example,
        // App_getICCardInfo with flag 3 sets style 2 and so gets 0x32.
        if (style == 1) {
            return BusinessInstruct.CloseBusiness((byte) 0x31);
        } else if (style == 2) {
            return BusinessInstruct.CloseBusiness((byte) 0x32);
        }

        return BusinessInstruct.CloseBusiness((byte) 0x31);
    }

    @Override
    public Object getTestData(Object obj) {

        String[] dataList = null;
        // The argument must be an ICCardData, or the cast throws ClassCastException.
        ICCardData param = (ICCardData) obj;
        // The raw cardStyle is assigned before dispatch; each operation then reassigns style,
        // folding 3 into 2.
        style = param.cardStyle;
        // For the info case, param.tag is passed as the EMV tag list and param.list as the AID
        // list. An unmatched style leaves dataList null.
        switch (param.style) {
            case IC_INFO:
                dataList = App_getICCardInfo(param.cardStyle, param.transType, param.transDate, param.tag, param.list, param.timeOut);
                break;
            case IC_CANCEL:
                dataList = App_cancelRead(param.timeOut);
                break;
            case IC_CHECK:
                dataList = App_checkQRPC(param.cardStyle, param.strTxData, param.strARPC, param.timeOut);
                break;
            case IC_WRITE:
                dataList = App_writeICScript(param.cardStyle, param.strScript, param.timeOut);
                break;

        }
        return dataList;
    }

    @Override
    protected void sendEnd() {
        // After the base end step, this drains the link: it sleeps 500 ms and reads, up to five
        // times (about 2.5 s). It stops early once it reads exactly three bytes equal to 2, 0x0f,
        // 3, and an interrupt ends the loop at once.
        super.sendEnd();
        byte[] buff = new byte[1024];
        int recvLen = 0;
        int i = 5;
        do {
            i--;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
            recvLen = readData(buff, 1024, 1);
        }
        while (i != 0 && (recvLen != 3 || buff[0] != 2 || buff[1] != 0x0f || buff[2] != 3));
    }


    /**
     * Native entry points loaded from the library in the static block: read_buffer backs readData,
     * write_buffer backs writeData, and CT_CancelReadICCard is invoked by Cancel.
     */
    private native int read_buffer(int i, int t, byte[] buf);

    private native int write_buffer(byte[] buf, int real_len);

    private native int CT_GetIccInfo(int ins1, int transType, String strAidList, String strTagList, String transDate, byte[] cardNo, byte[] track2, byte[] info, byte[] detail, byte[] arqc, int timeout);

    private native int CT_GetTxDetail(int ins1, String lpSzTxData, byte[] buff, int max_buff);

    private native int CT_CheckArpc(int ins1, byte[] lpSzAscArpc, int maxBufLen, byte[] lpSzTxData, byte[] lpOutTc, int timeout);

    private native int CT_ExeICScript(int ins1, byte[] lpSzScriptRst, int max_buff, byte[] lpOutTransRstMsg);

    private native int CT_CancelReadICCard(int timeout);
}
