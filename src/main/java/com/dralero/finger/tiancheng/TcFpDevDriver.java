/*
 * Drives a fingerprint reader through two command protocols. The first wraps a command in HEAD, a
 * format byte, the payload and a check byte, and unpacks the reply in ParseResponseData.
 * readFingerDev, registerFinger and readFinger use this path between T5_StartPlayDemo and
 * T5_ClosePlayDemo, and keep the Base64 template and feature plus the static flags mbstyle/tzstyle
 * that fingerMatch later compares through Fingerprint.MatchFinger. The U_ methods send an 8-byte
 * 0x02…0x03 frame, check a 10-byte reply header and then read the announced payload, either as
 * text or as a zip archive extracted to external storage. Every public result is an "@"-joined
 * string split into an array whose first element is "1" on success or "0" on failure.
 */
package com.dralero.finger.tiancheng;

import android.os.Environment;
import android.util.Log;

import com.dralero.device.CommService;
import com.dralero.financial.FinancialBase;
import com.dralero.finger.util.FingerPrintDef;
import com.dralero.t5.util.dev.BusinessInstruct;
import com.dralero.util.StringUtil;
import com.dralero.util.financial.FingerData;
import com.example.btfingerprinttest.Fingerprint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.util.Base64;

public class TcFpDevDriver extends FinancialBase {

    /**
     * HEAD opens each request built by MakeRequestPacket; B_FMT (ASCII 'B') is the format
     * SendAndRecvForCentCmd sends, while S_FMT (ASCII 'S') selects the split encoding in
     * MakeRequestPacket and ParseResponseData.
     */
    public static final byte HEAD = 0x7E;
    public static final byte FMT = 0x42;
    public static final byte B_FMT = 0x42;
    public static final byte S_FMT = 0x53;
    /**
     * When true, each of readFingerDev, registerFinger and readFinger wraps its device call in
     * T5_StartPlayDemo(2) and T5_ClosePlayDemo.
     */
    private static boolean T5_device = true;

    private static final String TAG = "finger_tiancheng";

    /**
     * mbstyle becomes 0 only after a successful registerFinger and tzstyle only after a successful
     * readFinger; getFingetMatchResult matches only when both are 0, and being static they are
     * shared by all instances.
     */
    public static int mbstyle = 1;
    public static int tzstyle = 1;


    private final boolean isCom = false;


    /**
     * readFileData writes the received bytes to this archive path and extracts it into
     * fingerZipFloder, and U_getFingerPrintEnroll reports the three image paths below after that
     * extraction.
     */
    private static final String fingerZipFile = Environment.getExternalStorageDirectory().
            getAbsolutePath() + "/finger.zip";
    private static final String fingerZipFloder = Environment.getExternalStorageDirectory().
            getAbsolutePath() + "/finger/";
    private static final String fingerFile1 = Environment.getExternalStorageDirectory().
            getAbsolutePath() + "/finger/finger1.jpg";
    private static final String fingerFile2 = Environment.getExternalStorageDirectory().
            getAbsolutePath() + "/finger/finger2.jpg";
    private static final String fingerFile3 = Environment.getExternalStorageDirectory().
            getAbsolutePath() + "/finger/finger3.jpg";
    /**
     * The MIME encoder breaks lines every 76 characters, so registerFinger and readFinger strip \r
     * and \n before using the text.
     */
    Base64.Encoder base64Encodeer = Base64.getMimeEncoder(); // sun.misc.BASE64Encoder is gone since Java 9
    /**
     * Hold the Base64 text bytes, not the raw bytes, of the last enrolled template and last read
     * feature; until those calls succeed they stay as SIZE_LEN zero bytes.
     */
    private byte[] bFingermb = new byte[SIZE_LEN];
    private byte[] bFingertz = new byte[SIZE_LEN];


    private String tag = "Utcfinger";
    /**
     * PACKET_LEN sizes the receive buffers and caps each read chunk in readFileData.
     */
    private static final int PACKET_LEN = 1024;
    private static final int SIZE_LEN = 512;
    /**
     * One static matcher serves every instance for getFingetMatchResult.
     */
    private static Fingerprint fingerprint = new Fingerprint();

    /**
     * 从串口读取数据存为SD卡上的zip文件，并把zip文件解压
     *
     * @param nALen 待读取数据长度
     * @return 成功返回0，失败返回-1
     */
    private int readFileData(int nALen, int nTimeout) {
        Log.i(tag, "<++===> readFileData  readLen" + nALen);

        byte[] read_buf;
        // The chunk buffer is nALen bytes when that fits in PACKET_LEN, otherwise PACKET_LEN:
        // nALen 300 gives a 300-byte buffer, nALen 5000 gives 1024-byte chunks.
        if (PACKET_LEN >= nALen) {
            read_buf = new byte[nALen];

        } else
            read_buf = new byte[PACKET_LEN];

        boolean isNewFile = false;
        int nRet = 0;


        File fingerFile = new File(fingerZipFile);

        // An old archive is deleted first so that createNewFile returns true; if creation fails or
        // throws, isNewFile stays false and the method returns -1 before reading.
        if (fingerFile.exists())
            fingerFile.delete();

        FileOutputStream fio = null;
        try {
            isNewFile = fingerFile.createNewFile();
            fio = new FileOutputStream(fingerFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!isNewFile)
            return -1;
        // Only negative reads use up delaycount: it goes 3, 2, 1, 0 and the fourth negative read
        // ends the loop. A zero-byte read changes neither delaycount nor rlen.
        int delaycount = 3;
        int rlen = 0;
        do {
            nRet = CommService.getInstance().readData(read_buf, 50, 200);
            if (nRet > 0) {
                try {
                    fio.write(read_buf, 0, nRet);
                } catch (IOException e) {
                    e.printStackTrace();
                    return -1;
                }
                // rlen totals the bytes written so far, and the loop ends once it reaches the
                // length announced in the reply header.
                rlen += nRet;
                if (rlen >= nALen)
                    break;
            } else if (nRet < 0) {
                if (delaycount == 0)
                    break;
                delaycount--;
            }
        } while (true);

        // The stream is closed before extraction so the archive on disk is complete when zip4j
        // opens it.
        try {
            fio.close();
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        Log.i(tag, "fingerZipFile  End");


        // Whatever was written is extracted even if reading stopped on failed reads; only a write,
        // close or ZipException failure returns -1.
        try {
            ZipFile zipFile = new ZipFile(fingerZipFile);
            zipFile.extractAll(fingerZipFloder);

        } catch (ZipException ex) {

            ex.printStackTrace();
            return -1;
        }

        return 0;
    }


    /**
     * 构造发送包：HEAD + FMT + 数据 + LRC(数据LRC异或FMT)
     * FMT为'S'时数据和LRC拆分后写入
     *
     * @return 发送包长度
     */
    public int MakeRequestPacket(byte HEAD, byte FMT, byte[] szData_t, int nDataLen, byte[] szSendData_t) {

        // Bytes 0 and 1 hold HEAD and FMT, so the payload starts at index 2.
        int nLen = 2;
        int SendLen_t;
        byte[] LrcData_t = new byte[2];


        szSendData_t[0] = HEAD;
        szSendData_t[1] = FMT;

        // In 'S' format each payload byte takes two output bytes: 3 data bytes give 2 + 6 + 2 = 10
        // bytes in total, against 2 + 3 + 1 = 6 in binary format. szSendData_t must be large
        // enough for this.
        if (FMT == 'S') {
            StringUtil.SplitData(szData_t, nDataLen, szSendData_t, nLen);
            nLen += nDataLen * 2;
        } else {
            System.arraycopy(szData_t, 0, szSendData_t, nLen, nDataLen);
            nLen += nDataLen;
        }

        // The check byte is GetDataLRC of the payload XORed with FMT, so the format byte also
        // affects it.
        LrcData_t[0] = StringUtil.GetDataLRC(szData_t, nDataLen);
        LrcData_t[0] = (byte) ((LrcData_t[0]) ^ (FMT));

        if (FMT == 'S') {
            SendLen_t = 1;
            StringUtil.SplitData(LrcData_t, SendLen_t, szSendData_t, nLen);
            nLen += SendLen_t * 2;
        } else {
            szSendData_t[nLen] = LrcData_t[0];
            nLen += 1;
        }

        return nLen;
    }


    /**
     * Validates and unpacks one reply. HEAD and FMT are dropped, 'S' pairs are merged, fmt is
     * placed at LrcData_t[0] and the payload from index 1, and the last payload byte must equal
     * GetDataLRC over the bytes before it, otherwise -4. Byte 2 is the returned status, bytes 3 to
     * 6 the big-endian data length, and data starts at byte 7.
     */
    private int ParseResponseData(byte[] abyRecvData_t, int nRecvLen, byte[] pszOutData, int[] outNLen) {
        //被解析数据长度nRecvLen,收到的数据abyRecvData_t
        //输出数据给pszOutData,输出数据长度给outNLen
        byte[] LrcData_t = new byte[1024];
        byte[] abyRecvData_t2 = new byte[PACKET_LEN];

        //FMT
        byte fmt = abyRecvData_t[1];
        //去掉HEAD和FMT
        nRecvLen -= 2;
        // nRecvLen now counts only the payload after HEAD and FMT.
        System.arraycopy(abyRecvData_t, 2, abyRecvData_t2, 0, nRecvLen);
        //S情况
        if (nRecvLen < 2 || (nRecvLen % 2) != 0) {
            // Only the 'S' format needs an even length of at least 2, because its bytes come in
            // pairs.
            if (fmt == 'S')
                return -4;
        }

        if (fmt == 'S') {
            // Merging halves the length: a 20-byte reply leaves 18 payload bytes, which merge into
            // 9 bytes written from LrcData_t[1].
            StringUtil.MergeData(abyRecvData_t2, nRecvLen, LrcData_t, 1);
            nRecvLen /= 2;
        } else {
            System.arraycopy(abyRecvData_t2, 0, LrcData_t, 1, nRecvLen);
        }

        LrcData_t[0] = fmt;

        //LRC校验必须在S合并之后
        byte lrcDataT = StringUtil.GetDataLRC(LrcData_t, 1 + nRecvLen - 1);
        if (lrcDataT != LrcData_t[nRecvLen]) {
            return -4;
        }

        // The status byte is masked to 0..255; SendAndRecvForCentCmd treats 0 as success.
        int nRetVal = (0xff & LrcData_t[2]);
        byte[] tempInt = new byte[4];
        System.arraycopy(LrcData_t, 3, tempInt, 0, 4);
        outNLen[0] = bytesToInt(tempInt, 0);
        System.arraycopy(LrcData_t, 7, pszOutData, 0, outNLen[0]);//<++备注：pszOutData数组大小不够会报错，而且java内部有检查，不用考虑溢出问题
        return nRetVal;
    }

    /**
     * Note     ：操作串口发送指令以及接收回复数据
     *
     * @param nFlag       为1时先读取3字节回应包
     * @param nTimeout    超时时间
     * @param pszSendData 发送指令
     * @param nCmdLen     指令长度
     * @param nRecvLen    输出应答包中的设备厂商标识字节
     * @return 后续数据长度，失败返回负值
     */
    private int U_SendAndRecvForCentCmd(int nFlag, int nTimeout, byte[] pszSendData, int nCmdLen, byte[] nRecvLen) {
        int nRetVal = 0;
        int nLen = 0;
        // Despite its name, this buffer receives the 10-byte reply header, not outgoing data.
        byte[] szSendData_t = new byte[10];

        Log.e(TAG, " call  U_SendAndRecvForCentCmd");
        Log.e(TAG, " MakeRequestPacket: szSendData=  " + StringUtil.bytesToHexString(pszSendData));
        Log.e(TAG, " MakeRequestPacket: nSendLen =" + nCmdLen);

        // The frame is written as built by the caller, without the HEAD and check-byte wrapping
        // used by SendAndRecvForCentCmd.
        nRetVal = WriteDataToTransPort(pszSendData, nCmdLen);
        Log.e(TAG, "Finger   WriteDataToTransPort nRetVal =" + nRetVal);
        if (nRetVal != nCmdLen) {
            nRetVal = -2;
            return nRetVal;
        }

        // With nFlag 1 a 3-byte acknowledgement is read first; only its length is checked and its
        // content is discarded.
        if (nFlag == 1) //需要回应包
        {
            Log.e(TAG, "nFlag  =" + nFlag);
            byte[] rec = new byte[3];
            nLen = U_ReadDataFromTransPort(rec, nTimeout);
            Log.e(TAG, "===> nRecvLen  =" + nLen);
            if (nLen != 3) {
                return -3;
            }
        }


        // Header layout: [0]=0x02, [1..4] big-endian length of the data that follows, [6] status,
        // [7] vendor byte, [9]=0x03. A short read gives -3.
        nLen = U_ReadDataFromTransPort(szSendData_t, nTimeout);
        Log.e(TAG, "ReadDataFromTransPort: nRecvLen=" + nLen);
        Log.e(TAG, "ReadDataFromTransPort: szRecvData=" + StringUtil.bytesToHexString(szSendData_t));

        int nLen_1;
        if (nLen == 10) {
            if (szSendData_t[0] != 0x02)        //<++起始符
                return -1;

            if (szSendData_t[9] != 0x03)        //<++结束符
                return -1;

            nLen_1 = bytesToInt(szSendData_t, 1);

            Log.e(tag, "===> nLen " + nLen_1);

            // A nonzero status returns -8 for 1, -11 for 2 and -3 for any other value; getError
            // maps -8 to DRV0000002.
            if (szSendData_t[6] != (byte) 0x00) {
                Log.e(tag, "===> formaterror  ");
                if (szSendData_t[6] == (byte) 0x01) {
                    nRetVal = -8;
                    return nRetVal;
                } else if (szSendData_t[6] == (byte) 0x02) {
                    nRetVal = -11;
                    return nRetVal;
                }

                nRetVal = -3;
                return nRetVal;
            }
        } else {
            nRetVal = -3;
            return nRetVal;
        }

        // The vendor byte goes back to the caller, which reports "TC" when it is '1' and "ZZ"
        // otherwise.
        nRecvLen[0] = szSendData_t[7];

        Log.e(tag, "===> pszDevice " + StringUtil.bytesToHexString(nRecvLen));
        Log.e(tag, "nLen " + nLen_1);

        // The announced length tells the caller how many bytes to read next; 0 means there is no
        // payload, which U_fingermatch treats as a match.
        return nLen_1;
    }


    /**
     * Note     ：发送并接收数据接口
     *
     * @param nTimeout      超时时间
     * @param pszSendData_t 发送的指令
     */
    private int SendAndRecvForCentCmd(int nTimeout, byte[] pszSendData_t, int nSendLen_t,
                                      byte[] pszOutData, int[] outNLen) {
        int nRetVal = 0;
        int nSendLen = 0;

        byte[] szSendData_t = new byte[1024];
        byte[] szRecvData_t = new byte[1024];
        Log.e(TAG, " call  SendAndRecvForCentCmd");
        // Requests on this path always use the binary format.
        nSendLen = MakeRequestPacket(HEAD, B_FMT, pszSendData_t, nSendLen_t, szSendData_t);
        Log.e(TAG, " MakeRequestPacket: szSendData=  " + StringUtil.bytesToHexString(szSendData_t));
        Log.e(TAG, " MakeRequestPacket: nSendLen =" + nSendLen);

        nRetVal = WriteDataToTransPort(szSendData_t, nSendLen);
        Log.e(TAG, "WriteDataToTransPort nRetVal =" + nRetVal);

        //判断发送数据是否成功
        if (nRetVal != nSendLen)
        {
            nRetVal = -2;
            return nRetVal;
        }

        // The reply is taken from a single read of at most PACKET_LEN bytes and parsed only if
        // that read returned data.
        int nRecvLen = ReadDataFromTransPort(szRecvData_t, PACKET_LEN, nTimeout);
        Log.e(TAG, "ReadDataFromTransPort: nRecvLen=" + nRecvLen);
        if (nRecvLen > 0) {
            Log.e(TAG, "szRecvData=" + StringUtil.bytesToHexString(szRecvData_t));
            nRetVal = ParseResponseData(szRecvData_t, nRecvLen, pszOutData, outNLen);
            Log.e(TAG, "ParseResponseData: nRetVal  " + nRetVal);

            // Device status 3 becomes -8. Other statuses, and -4 from a failed check, are returned
            // unchanged, so callers treat anything but 0 as failure.
            if (nRetVal == 3) {
                nRetVal = -8;
                return nRetVal;
            }
        }
        else {
            nRetVal = -3;//读返回数据失败
            return nRetVal;
        }
        return nRetVal;
    }


    /**
     * Note     ：获取指纹仪设备信息
     */
    private int getFingerDeviceInfo(int timeOut, int pszFingerDevice_Len, byte[] pszData) {

        // Only element 0 is used; ParseResponseData stores the data length there.
        int[] nRecvLen = new int[2];
        int nRetVal = -1;
        byte[] pszRecvBuf = new byte[PACKET_LEN];

        nRetVal = SendAndRecvForCentCmd(timeOut, FingerPrintDef.ORD_INFO,
                FingerPrintDef.ORD_INFO.length, pszRecvBuf, nRecvLen);
        if (nRetVal != 0) {
            return nRetVal;
        }

        // The copy is clamped to the caller's buffer, and the clamped length is the return value.
        nRecvLen[0] = (nRecvLen[0] <= pszFingerDevice_Len) ? nRecvLen[0] : pszFingerDevice_Len;
        System.arraycopy(pszRecvBuf, 0, pszData, 0, nRecvLen[0]);

        Log.e(TAG, "pszFingerDevice = " + StringUtil.bytesToHexString(pszData));
        return nRecvLen[0];
    }

    /**
     * 获取指纹注册模板
     *
     * @param nTimeout              超时时间
     * @param pszFingerTemplate_Len 注册模板缓冲区长度
     * @param pszFingerTemplate     注册模板输出
     * @return 模板长度，失败返回非正值
     */
    private int getFingerPrintEnroll(int nTimeout, int pszFingerTemplate_Len, byte[] pszFingerTemplate) {
        Log.e(TAG, "-------------------------getFingerPrintEnroll----------------------------");
        int[] nRecvLen = new int[2];
        byte[] pszRecvBuf = new byte[PACKET_LEN];
        int nRetVal = -1;
        // The whole reply data is the template and is copied unchanged, clamped to the caller's
        // buffer length.
        nRetVal = SendAndRecvForCentCmd(nTimeout, FingerPrintDef.ORD_REGI, FingerPrintDef.ORD_REGI.length, pszRecvBuf, nRecvLen);
        Log.e(TAG, "getFingerPrintEnroll : SendAndRecvForCentCmd-nRetVal = " + nRetVal);
        if (nRetVal != 0)
        {
            return nRetVal;
        }
        Log.e(TAG, "szRecvBuf = " + StringUtil.bytesToHexString(pszRecvBuf));
        nRecvLen[0] = (nRecvLen[0] <= pszFingerTemplate_Len) ? nRecvLen[0] : pszFingerTemplate_Len;
        System.arraycopy(pszRecvBuf, 0, pszFingerTemplate, 0, nRecvLen[0]);
        Log.e(TAG, "pszFingerTemplate = " + StringUtil.bytesToHexString(pszFingerTemplate));
        Log.e(TAG, "nRecvLen[0]= " + nRecvLen[0]);

        return nRecvLen[0];
    }


    /**
     * Note     ：获取指纹特征码
     */
    private int getFingerPrintCharacter(int timeOut, int pszFingerCharacter_Len, byte[] pszData) {
        Log.e(TAG, "-------------------------getFingerPrintCharacter----------------------------");
        int[] nRecvLen = new int[2];
        int nRetVal = -1;
        byte[] szRecvBuf = new byte[PACKET_LEN];

        nRetVal = SendAndRecvForCentCmd(timeOut, FingerPrintDef.ORD_VER1, FingerPrintDef.ORD_VER1.length, szRecvBuf, nRecvLen);
        if (nRetVal != 0) {
            return nRetVal;
        }
        Log.e(TAG, "====>szRecvBuf=: " + StringUtil.bytesToHexString(szRecvBuf));
        // Reply data byte 0 is an offset and byte 1 a length, and the feature starts at offset +
        // 2: [0]=4, [1]=64 copies 64 bytes from index 6. The length is at most 255.
        int nRecoff = (0xff & szRecvBuf[0]);
        nRecvLen[0] = (0xff & szRecvBuf[1]);
        nRecvLen[0] = (nRecvLen[0] <= pszFingerCharacter_Len) ? nRecvLen[0] : pszFingerCharacter_Len;
        System.arraycopy(szRecvBuf, nRecoff + 2, pszData, 0, nRecvLen[0]);
        return nRecvLen[0];
    }

    private String[] getFailOpenErr() {
        // Yields {"0", "DRV0000003"}, the same failure shape the public methods build themselves.
        return ("0" + "@" + "DRV0000003").split("@");
    }

    /**
     * 读指纹仪设备信息
     *
     * @param params 超时参数
     * @return String[] 返回类型
     */
    public String[] readFingerDev(String params) {
        int timeout = getTime(params);
        if (timeout < 0) {
            return getParamErr();
        }
        int nRet = -1;
        //开始提示
        if (T5_device) {
            // If the start prompt fails, the close is still called before returning the failure
            // array.
            if (T5_StartPlayDemo(2) != 0) {
                T5_ClosePlayDemo();
                return getFailOpenErr();
            }
        }
        StringBuffer buffer = new StringBuffer();
        byte[] f_info = new byte[PACKET_LEN];
        nRet = getFingerDeviceInfo(timeout, f_info.length, f_info);
        if (nRet > 0) {
            // Bytes 2 and 3 of the info reply become the version numbers; String.valueOf on a byte
            // prints it as signed decimal, so 1 and 5 give "V1.5".
            String info = "TECHSHINO_V" + String.valueOf(f_info[2]) + "." + String.valueOf(f_info[3]);
            buffer.append("1");
            buffer.append("@");
            buffer.append(info);
        } else {
            buffer.append("0");
            buffer.append("@");
            buffer.append(getError(nRet));
        }

        //关闭
        if (T5_device) {
            // A failed close returns getUnknownErr even when the read itself succeeded.
            int nRetVal = T5_ClosePlayDemo();
            if (nRetVal != 0) {
                return getUnknownErr();
            }
        }


        Log.e(TAG, "finger test dev info  " + buffer.toString());
        Log.e(TAG, "finger test dev info split  " + buffer.toString().split("@"));
        return buffer.toString().split("@");

    }

    /**
     * 注册指纹，获得模板
     *
     * @param params 超时参数
     * @return String[] 返回类型
     */
    public String[] registerFinger(String params) {
        int timeout = getTime(params);
        if (timeout < 0) {
            return getParamErr();
        }

        //开始提示
        if (T5_device) {
            if (T5_StartPlayDemo(2) != 0) {
                T5_ClosePlayDemo();
                return getFailOpenErr();
            }
        }
        int nRet = -1;
        StringBuffer buffer = new StringBuffer();
        // Only the nRet bytes reported by getFingerPrintEnroll are copied out and Base64-encoded.
        byte[] retData = new byte[PACKET_LEN * 2];
        nRet = getFingerPrintEnroll(timeout, retData.length, retData);

        if (nRet > 0) {
            // mbstyle 0 tells getFingetMatchResult that a template is stored in bFingermb.
            mbstyle = 0;
            buffer.append("1");
            buffer.append("@");
            byte[] outData = new byte[nRet];
            System.arraycopy(retData, 0, outData, 0, nRet);
            Log.e(TAG, "register: outData=" + StringUtil.bytesToHexString(outData));
            String out = base64Encodeer.encodeToString(outData);
            String out2 = out.replaceAll("\r|\n", "");
            // fingerMatch later passes these Base64 text bytes to the matcher, and the same text
            // is the second result element.
            bFingermb = out2.getBytes();
            buffer.append(out2);
            Log.e(TAG, "registerFinger: " + out2);
            Log.e(TAG, "mbstyle: " + mbstyle);

            Log.e(TAG, "style: " + nRet);
        } else {
            mbstyle = 1;
            buffer.append("0");
            buffer.append("@");
            buffer.append(getError(nRet));
        }

        Log.e(TAG, "buffer" + buffer.toString());

        //关闭
        if (T5_device) {
            int nRetVal = T5_ClosePlayDemo();
            Log.e(TAG, "T5_ClosePlayDemo: nRet is = " + nRetVal);
            if (nRetVal != 0) {
                return getUnknownErr();
            }
        }

        return buffer.toString().split("@");
    }

    /**
     * 读指纹特征
     *
     * @param params 超时参数
     * @return String[] 返回类型
     */
    public String[] readFinger(String params) {
        int timeout = getTime(params);
        if (timeout < 0) {
            return getParamErr();
        }
        int nRet = -1;
        //开始提示
        if (T5_device) {
            if (T5_StartPlayDemo(2) != 0) {
                T5_ClosePlayDemo();
                return getFailOpenErr();
            }
        }
        StringBuffer buffer = new StringBuffer();
        byte[] retData = new byte[PACKET_LEN];
        nRet = getFingerPrintCharacter(timeout, retData.length, retData);
        if (nRet > 0) {
            // tzstyle 0 tells getFingetMatchResult that a feature is stored in bFingertz.
            tzstyle = 0;
            buffer.append("1");
            buffer.append("@");
            byte[] outData = new byte[nRet];
            System.arraycopy(retData, 0, outData, 0, nRet);
            String out = base64Encodeer.encodeToString(outData);
            Log.e(TAG, "readFinger: outdata = " + StringUtil.bytesToHexString(outData));
            String out2 = out.replaceAll("\r|\n", "");
            bFingertz = out2.getBytes();
            // The result has four elements: "1", "img1" followed by the Base64 feature, then
            // "img2null" and "img3null", because Java concatenates null as the text null.
            String nout = "img" + 1 + out2;
            buffer.append(nout);
            buffer.append("@");
            buffer.append("img" + 2 + null);
            buffer.append("@");
            buffer.append("img" + 3 + null);
            Log.e(TAG, "readFinger:" + out2);
        } else {
            tzstyle = 1;
            buffer.append("0");
            buffer.append("@");
            buffer.append(getError(nRet));
        }

        //关闭
        if (T5_device) {
            int nRetVal = T5_ClosePlayDemo();
            if (nRetVal != 0) {
                return getUnknownErr();
            }
        }

        return buffer.toString().split("@");
    }

    /**
     * 指纹比对
     *
     * @return String[] 返回类型
     */
    public String[] fingerMatch() {

        int nRet = -1;
        StringBuffer buffer = new StringBuffer();
        // Compares the last stored feature with the last stored template without talking to the
        // device; a successful registerFinger and readFinger must come first.
        nRet = getFingetMatchResult(bFingertz, bFingermb, 3);
        Log.e(TAG, "getFingetMatchResult   style=" + nRet);
        if (nRet == 0) {
            buffer.append("1");
            buffer.append("@");
            // On success the second element is a single space, not an empty string.
            buffer.append(" ");
        } else {
            buffer.append("0");
            buffer.append("@");
            buffer.append(getError(nRet));
        }
        return buffer.toString().split("@");
    }

    /**
     * 指纹比对
     *
     * @return 比对成功返回0，否则返回-11
     */
    private int getFingetMatchResult(byte[] FingerTemplate, byte[] mbFingerTemplate, int nID) {
        Log.e(TAG, "mbstyle =" + mbstyle + "tzstyle =" + tzstyle);
        int nRetVal = -1;
        // Without both flags at 0 the result is -11 and MatchFinger is not called. A positive
        // MatchFinger result becomes 0; zero or negative becomes -11, which getError maps to
        // DRV0000001 by default.
        if (mbstyle == 0 && tzstyle == 0) {
            nRetVal = fingerprint.MatchFinger(FingerTemplate, mbFingerTemplate);
            Log.e(TAG, "nRetVal=" + nRetVal);
            if (nRetVal > 0) {
                nRetVal = 0;
            } else
                nRetVal = -11;
        } else {
            nRetVal = -11;
        }

        return nRetVal;
    }


    /**
     * Big-endian packing: 0x01020304 becomes {1, 2, 3, 4}.
     */
    public static byte[] IntToByte(int x) {
        byte[] b = new byte[4];
        b[0] = (byte) (x >> 24);
        b[1] = (byte) (x >> 16);
        b[2] = (byte) (x >> 8);
        b[3] = (byte) x;
        return b;
    }

    /**
     * Inverse of IntToByte; it reads b[begin] to b[begin + 3], so four bytes must be present from
     * begin.
     */
    public static int bytesToInt(byte[] b, int begin) {
        return b[begin + 3] & 0xff | (b[begin + 2] & 0xff) << 8 | (b[begin + 1] & 0xff) << 16 | (b[begin] & 0xff) << 24;
    }


    //<++指纹公用信息 begin
    public String[] U_getFingerDeviceInfo(String params) {
        int timeout = getTime(params);
        Log.e(tag, "===> U_getFingerDeviceInfo");
        int nRet = 0;
        StringBuffer buffer = new StringBuffer();
        byte[] pszRetBuff = new byte[2];
        byte[] bLenBuff = new byte[2];//2 个字节存放长度
        byte[] pszSendData = new byte[8];

        byte[] nLen1 = new byte[2];
        if (timeout < 0) {
            return getParamErr();
        }

        // Only the low 8 bits of the timeout are sent: 30 gives 0x1E and 300 gives 0x2C. SplitData
        // spreads that one byte over the two bytes of bLenBuff.
        nLen1[0] = (byte) timeout;
        int nLen2 = 1;
        StringUtil.SplitData(nLen1, nLen2, bLenBuff, 0);


        // Frame: 0x02, four command bytes, two timeout bytes, 0x03, which is 8 bytes in total.
        pszSendData[0] = 0x02;
        System.arraycopy(FingerPrintDef.deviceCmd, 0, pszSendData, 1, 4);
        System.arraycopy(bLenBuff, 0, pszSendData, 5, 2);
        pszSendData[pszSendData.length - 1] = 0x03;

        // nFlag 0: this command gets no acknowledgement before its header.
        nRet = U_SendAndRecvForCentCmd(0, timeout, pszSendData, pszSendData.length, pszRetBuff);

        byte[] f_info = null;
        int nRecvLen = 0;
        if (nRet > 0) {
            f_info = new byte[nRet];
            // The announced number of bytes is read and returned as trimmed text.
            nRecvLen = ReadDataFromTransPort(f_info, nRet, timeout);
        }
        Log.e(tag, "SendAndRecvForCentTC: nRet = " + nRet);
        if (nRecvLen > 0) {
            buffer.append("1");
            buffer.append("@");
            String info = new String(f_info).trim();
            buffer.append(info);
            return buffer.toString().split("@");
        } else {
            return getConvertMsg(5, nRet);
        }
    }

    public String[] U_getFingerPrintEnroll(String params) {
        int timeout = getTime(params);
        Log.e(tag, "===> U_getFingerPrintEnroll");
        int nRet = 0;
        StringBuffer buffer = new StringBuffer();
        byte[] pszRetBuff = new byte[2];
        byte[] bLenBuff = new byte[2];//2 个字节存放长度
        byte[] pszSendData = new byte[8];

        byte[] nLen1 = new byte[2];
        if (timeout < 0) {
            return getParamErr();
        }

        nLen1[0] = (byte) timeout;
        int nLen2 = 1;
        StringUtil.SplitData(nLen1, nLen2, bLenBuff, 0);


        pszSendData[0] = 0x02;
        System.arraycopy(FingerPrintDef.registCmd, 0, pszSendData, 1, 4);
        System.arraycopy(bLenBuff, 0, pszSendData, 5, 2);
        pszSendData[pszSendData.length - 1] = 0x03;

        // Enrolment waits for the 3-byte acknowledgement before the header.
        nRet = U_SendAndRecvForCentCmd(1, timeout, pszSendData, pszSendData.length, pszRetBuff);

        int nRecvLen = -1;
        if (nRet > 0) {
            // The payload is a zip archive, saved and extracted by readFileData; nRecvLen stays -1
            // when the header gives no positive length.
            nRecvLen = readFileData(nRet, timeout);
        }
        Log.e(tag, " U_getFingerPrintEnroll: readFileData = " + nRet);
        if (nRecvLen >= 0) {
            buffer.append("1");
            buffer.append("@");
            buffer.append(fingerFile1);
            buffer.append("@");
            buffer.append(fingerFile2);
            buffer.append("@");
            buffer.append(fingerFile3);
            buffer.append("@");
            if (pszRetBuff[0] == '1') {
                buffer.append("TC");
            } else {
                buffer.append("ZZ");
            }
            return buffer.toString().split("@");
        } else {
            return getConvertMsg(5, nRet);
        }
    }

    public String[] U_getFingerPrintCharacter(String params) {
        int timeout = getTime(params);
        Log.e(tag, "===> U_getFingerPrintCharacter nTimeout " + timeout);
        int nRet = 0;
        StringBuffer buffer = new StringBuffer();
        byte[] pszRetBuff = new byte[2];
        byte[] bLenBuff = new byte[2];//2 个字节存放长度
        byte[] pszSendData = new byte[8];

        byte[] nLen1 = new byte[2];
        if (timeout < 0) {
            return getParamErr();
        }

        nLen1[0] = (byte) timeout;
        int nLen2 = 1;
        StringUtil.SplitData(nLen1, nLen2, bLenBuff, 0);

        pszSendData[0] = 0x02;
        System.arraycopy(FingerPrintDef.fingerCodeCmd, 0, pszSendData, 1, 4);
        System.arraycopy(bLenBuff, 0, pszSendData, 5, 2);
        pszSendData[pszSendData.length - 1] = 0x03;

        // Like enrolment, this waits for the acknowledgement, but the payload is read straight
        // into memory instead of a file.
        nRet = U_SendAndRecvForCentCmd(1, timeout, pszSendData, pszSendData.length, pszRetBuff);
        Log.e(tag, " U_getFingerPrintCharacter: U_SendAndRecvForCentCmd = nRet " + nRet);

        byte[] f_info = null;
        int nRecvLen = 0;
        if (nRet > 0) {
            Log.e(tag, "U_getFingerPrintCharacter nLen " + nRet);
            f_info = new byte[nRet];
            nRecvLen = ReadDataFromTransPort(f_info, nRet, timeout);
        }
        Log.e(tag, " U_getFingerPrintCharacter: readFileData = nRecvLen " + nRecvLen);
        if (nRecvLen > 0) {
            buffer.append("1");
            buffer.append("@");
            String info = new String(f_info).trim();
            buffer.append(info);
            Log.i(tag, "===> U_getFingerPrintCharacter   data " + StringUtil.bytesToHexString(f_info));
            buffer.append("@");
            // The vendor byte from the reply header selects the last element, "TC" or "ZZ".
            if (pszRetBuff[0] == '1') {
                buffer.append("TC");
            } else {
                buffer.append("ZZ");
            }
            return buffer.toString().split("@");
        } else {
            return getConvertMsg(5, nRet);
        }
    }


    public String[] U_fingermatch(String params) {
        Log.e(tag, "===> U_fingermatch");
        int nRet = 0;
        int timeout;
        timeout = getTime(params);
        StringBuffer buffer = new StringBuffer();
        byte[] pszRetBuff = new byte[2];
        byte[] bLenBuff = new byte[2];//2 个字节存放长度
        byte[] pszSendData = new byte[8];

        byte[] nLen1 = new byte[2];
        if (timeout < 0) {
            return getParamErr();
        }

        nLen1[0] = (byte) timeout;
        int nLen2 = 1;
        StringUtil.SplitData(nLen1, nLen2, bLenBuff, 0);


        pszSendData[0] = 0x02;
        System.arraycopy(FingerPrintDef.compareCmd, 0, pszSendData, 1, 4);
        System.arraycopy(bLenBuff, 0, pszSendData, 5, 2);
        pszSendData[pszSendData.length - 1] = 0x03;

        // The match result is given by the header alone: length 0 means a match.
        nRet = U_SendAndRecvForCentCmd(0, timeout, pszSendData, pszSendData.length, pszRetBuff);
        Log.e(tag, " U_fingermatch: readFileData = " + nRet);
        if (nRet == 0) {
            buffer.append("1");
            buffer.append("@");

            if (pszRetBuff[0] == '1') {
                buffer.append("TC");
            } else {
                buffer.append("ZZ");
            }
            return buffer.toString().split("@");
        } else if (nRet > 0) {
            return getConvertMsg(5, -3);
        } else {
            if (pszRetBuff[0] == '1' || pszRetBuff[0] == '2')
                nRet = -9;

            return getConvertMsg(5, nRet);
        }
    }

    //<++指纹公用信息 end


    @Override
    public Object getTestData(Object params) {
        // style 1 enrols, 2 reads a feature, 3 reads device info and 4 matches, each with
        // fdata.timeOut as the parameter string; any other style returns null.
        FingerData fdata = (FingerData) params;
        String[] ret = null;
        Log.e(TAG, " getTestData " + fdata.style);
        if (fdata.style == 1) {
            ret = U_getFingerPrintEnroll(fdata.timeOut);
        } else if (fdata.style == 2) {
            ret = U_getFingerPrintCharacter(fdata.timeOut);
        } else if (fdata.style == 3) {
            Log.e(TAG, "call U_getFingerDeviceInfo");
            ret = U_getFingerDeviceInfo(fdata.timeOut);
        } else if (fdata.style == 4) {
            Log.e(TAG, "call U_fingermatch");
            ret = U_fingermatch(fdata.timeOut);
        }
        return ret;
    }

    /**
     * -2 and -3 share DRV0000004; -4, -11 and any other code fall to the default DRV0000001, the
     * same as -9.
     */
    private String getError(int errno) {
        switch (errno) {
            case -9:
                return "DRV0000001";
            case -8:
                return "DRV0000002";
            case -2:
            case -3:
                return "DRV0000004";
            case -1:
                return "DRV0000003";
            default:
                return "DRV0000001";
        }
    }

    @Override
    public byte[] getFinancialOpenCommad() {
        // Open and close commands are built by BusinessInstruct with business code 52.
        return BusinessInstruct.OpenBusiness((byte) 52);
    }

    @Override
    public byte[] getFinancialCloseCommad() {
        return BusinessInstruct.CloseBusiness((byte) 52);
    }

    @Override
    protected int writeData(byte[] data, int timeout) {
        return 0;
    }

    @Override
    protected int readData(byte[] data, int len, int timeout) {
        return 0;
    }
}
