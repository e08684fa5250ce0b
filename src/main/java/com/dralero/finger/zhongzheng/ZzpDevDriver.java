/*
 * Talks to a fingerprint device over the transport inherited from FinancialBase: each command is
 * framed with a length and an LRC, written, and the reply is unframed, checked and reduced to a
 * status byte plus data. Public operations wrap one exchange between T5_StartPlayDemo and
 * T5_ClosePlayDemo and return a flag "1" or "0" followed by data or a DRV error code. Enrolling
 * stores a template and clears mbstyle, and reading stores a feature and clears tzstyle. Matching
 * runs only when both flags are 0, so registerFinger and readFinger must both succeed before
 * fingerMatch. getTestData picks the operation from request style 1 to 4.
 */
package com.dralero.finger.zhongzheng;

import android.util.Log;

import com.dralero.financial.FinancialBase;
import com.dralero.finger.util.FingerPrintDef;
import com.dralero.t5.util.dev.BusinessInstruct;
import com.dralero.util.StringUtil;
import com.dralero.util.financial.FingerData;

import org.zz.jni.zzFingerAlg;

public class ZzpDevDriver extends FinancialBase {

    private static final String TAG = "finger_zhongzheng";
    /**
     * When true, each public read opens the device with T5_StartPlayDemo(2) before the exchange
     * and closes it with T5_ClosePlayDemo after; nothing in this class changes it.
     */
    private static boolean T5_device = true;
    /**
     * Template state, static and so shared by every instance: 0 after a successful registerFinger,
     * 1 after a failed one; getFingetMatchResult requires it to be 0.
     */
    public static int mbstyle = 1;
    /**
     * Feature state: set to 0 by a successful read and back to 1 by a failed read.
     */
    public static int tzstyle = 1;
    /**
     * Size of every send, receive and parse buffer; a request with nlen data bytes takes 2*nlen+8
     * bytes, so it must fit in this.
     */
    private static final int PACKET_LEN = 1024;
    /**
     * Last enrolled template, copied in by registerFinger and handed to the matcher; unlike the
     * two flags it belongs to this instance.
     */
    private byte[] bFingermb = new byte[SIZE_LEN];
    /**
     * Last read feature, copied in by readFinger and handed to the matcher as the second argument.
     */
    private byte[] bFingertz = new byte[SIZE_LEN];
    private zzFingerAlg fingerAlg = new zzFingerAlg();
    /**
     * Being a static constant, it is already set when the instance fields above use it to size
     * their arrays.
     */
    private static final int SIZE_LEN = 512;

    /**
     * 打包请求报文（含LRC校验）
     *
     * @param cmd     起始字符
     * @param end     结束字符
     * @param pInData 输入数据
     * @param nlen    数据长度
     * @param buf     打包后的数据
     * @return 打包数据总长
     */
    private int MakeRequestPacket(byte cmd, byte end, byte[] pInData,
                                  int nlen, byte[] buf) {
        int nLen = 0;
        int i = 0;
        int ucLrc = 0;

        byte[] ucTmp = new byte[2];

        // Layout: start byte, length high byte, length low byte, data, LRC, end byte. Every byte
        // between start and end goes through SplitData and takes two output bytes, which is why
        // the index moves by 2 per byte. For nlen = 4 the packet is 1 + 2 + 2 + 8 + 2 + 1 = 16
        // bytes, the value returned.
        buf[i++] = cmd;
        ucTmp[0] = (byte) ((nlen >> 8) & 0xff);// 高位
        // The checksum starts from the high length byte and is then XORed with the low byte and
        // with the LRC of the data, so it covers the length field as well as the payload.
        ucLrc = ucTmp[0];
        StringUtil.SplitData(ucTmp, 1, buf, i);
        i += 2;

        // Only the low 16 bits of nlen are sent, while the data part still uses the full nlen.
        nLen = (nlen & 0xff);

        ucTmp[0] = (byte) (nLen & 0xFF);// 低位
        ucLrc = ucLrc ^ ucTmp[0];

        StringUtil.SplitData(ucTmp, 1, buf, i);
        i += 2;

        StringUtil.SplitData(pInData, nlen, buf, i);
        i += nlen * 2;
        ucTmp[0] = StringUtil.GetDataLRC(pInData, nlen);
        ucLrc = ucLrc ^ ucTmp[0];

        // ucLrc is an int built from sign-extended bytes; casting back to byte keeps just the low
        // 8 bits the XORs produced.
        ucTmp[0] = (byte) ucLrc;
        StringUtil.SplitData(ucTmp, 1, buf, i);
        i += 2;

        buf[i++] = end;

        return i;
    }

    /**
     * 解析返回数据
     * 器具返回数据为十六进制字符串形式，需合并后校验
     *
     * @param recvData    接收数据
     * @param recvDataLen 接收长度
     * @param readdata    读取真实数据
     * @param readLen     读取数据长度
     * @return 状态码 返回负数，解析出错
     */
    private int ParseResponseData(byte[] recvData, int recvDataLen, byte[] readdata, int[] readLen) {
        byte[] ucTmp = new byte[2];
        int nStatus = 0;
        int nDataLen = 0;
        byte[] ucBody;
        byte[] szReceiveData;
        int nReceiveLen = 0;

        ucBody = new byte[PACKET_LEN];
        szReceiveData = new byte[PACKET_LEN];

        // Takes what lies between 0x02 and 0x03. The body must be a positive even count, because
        // each pair of characters merges into one byte; otherwise the result is -4.
        nReceiveLen = StringUtil.GetPacketBody((byte) 2, (byte) 3, recvData, recvDataLen, ucBody);
        if (nReceiveLen < 2 || nReceiveLen % 2 != 0) {
            return -4;
        }

        // 合并数据
        StringUtil.MergeData(ucBody, nReceiveLen, szReceiveData, 0);
        // After merging there are nReceiveLen/2 bytes, the last being the LRC of the ones before
        // it. For example, a 16-character body gives 8 bytes, and the LRC of bytes 0 to 6 is
        // compared with byte 7.
        ucTmp[0] = StringUtil.GetDataLRC(szReceiveData, nReceiveLen / 2 - 1);
        if (ucTmp[0] != szReceiveData[nReceiveLen / 2 - 1]) {
            return -4;
        }
        // Merged layout: bytes 0 and 1 hold a big-endian length, byte 2 the status, and data
        // starts at byte 4. The status comes back as 0 to 255, so it never collides with the
        // negative -4.
        nStatus = szReceiveData[2] & 0xff;
        Log.e(TAG, "ParseResponseData: nStatus = " + nStatus);
        Log.e(TAG, "ParseResponseData: ucBody[2] =  " + StringUtil.bytesToHexString(szReceiveData, szReceiveData.length));
        nDataLen = (szReceiveData[0] & 0xff) * 256 + (szReceiveData[1] & 0xff);
        // The length field counts two bytes beyond the data. For example, 0x00 0x05 gives 3 data
        // bytes copied from offset 4. The check rejects data that would run past the merged bytes
        // or past readdata.
        nDataLen -= 2;
        if (nDataLen < 0 || 4 + nDataLen > nReceiveLen / 2 || nDataLen > readdata.length) {
            return -4;
        }

        System.arraycopy(szReceiveData, 4, readdata, 0, nDataLen);
        readLen[0] = nDataLen;

        return nStatus;
    }

    /**
     * Runs one command round trip. Returns -2 for an incomplete write, -3 when nothing was read,
     * -4 from parsing, -8 when the device status is 0xFF, and otherwise the device status itself.
     */
    private int SendAndRecvForCentCmd(int timeOut, byte[] cmd, int cmdLen, byte[] readdata, int[] readLen) {
        byte[] szSendData = null;
        byte[] szReceiveData = null;
        int nSendLen = PACKET_LEN;
        int nRecvLen = PACKET_LEN;
        int nRetVal = 0;

        szSendData = new byte[PACKET_LEN];
        szReceiveData = new byte[PACKET_LEN];

        // 发送命令
        Log.e(TAG, " callSendAndRecvForCentCmd");
        // 组包
        nSendLen = MakeRequestPacket((byte) 0x02, (byte) 0x03, cmd, cmdLen, szSendData);
        Log.e(TAG, " MakeRequestPacket: szSendData=  " + StringUtil.bytesToHexString(szSendData, szSendData.length));
        Log.e(TAG, " MakeRequestPacket: nSendLen =" + nSendLen);

        // 向外部设备写入数据
        nRetVal = WriteDataToTransPort(szSendData, nSendLen);

        Log.e(TAG, "WriteDataToTransPort nRetVal =" + nRetVal);

        if (nRetVal != nSendLen) {
            return -2;
        }

        // 从外部设备读取数据 （第三个参数为读取数据超时时间）
        nRecvLen = ReadDataFromTransPort(szReceiveData, nRecvLen, timeOut);
        Log.e(TAG, "ReadDataFromTransPort: nRecvLen=" + nRecvLen);
        if (nRecvLen <= 0) {
            return -3;
        }

        // 解析返回报文
        nRetVal = ParseResponseData(szReceiveData, nRecvLen, readdata, readLen);
        Log.e(TAG, "ParseResponseData: nRetVal  " + nRetVal);
        Log.e(TAG, "ParseResponseData: readdata = " + StringUtil.HexToStringA(readdata));
        if (nRetVal == 0xFF) {
            return -8;
        }

        return nRetVal;
    }

    /**
     * @brief 获取指纹设备信息
     * @return >0(读到的设备信息长度) <0（错误代码）
     */
    private int getFingerDeviceInfo(int timeout, int len, byte[] read_data) {
        byte[] readdata = new byte[PACKET_LEN];
        int[] readLen = new int[2];

        int nRetVal = SendAndRecvForCentCmd(timeout, FingerPrintDef.COMMAND_GETDEVINFO,
                FingerPrintDef.COMMAND_GETDEVINFO.length, readdata, readLen);
        Log.e(TAG, "getFingerDeviceInfo : SendAndRecvForCentCmd-nRetVal = " + nRetVal);

        if (nRetVal == -2) {
            return nRetVal;
        }
        if (nRetVal == -8) {
            return nRetVal;
        }
        // Statuses 0 and 9 count as success, and -2 and -8 pass through; every other result,
        // including -4 and other statuses, becomes -3. The copy is capped at len, and a reply with
        // no data returns 0, which readFingerDev treats as failure.
        if (0 == nRetVal || 9 == nRetVal) {
            readLen[0] = readLen[0] <= len ? readLen[0] : len;
            System.arraycopy(readdata, 0, read_data, 0, readLen[0]);

        } else {
            return -3;
        }

        return readLen[0];
    }

    /**
     * @param timeout--超时时间
     * @param len----特征数据区长度
     * @param read_data---返回的特征值
     * @return <0(错误代码) >0(返回的的特征的字节长度)
     *
     */
    private int getFingerPrintCharacter(int timeout, int len, byte[] read_data) {
        byte[] readdata = new byte[PACKET_LEN];
        int[] readLen = new int[2];

        // The command is zero-padded to 4 bytes; System.arraycopy throws if COMMAND_GETFINGRCH is
        // longer than 4.
        byte[] cmdcode = new byte[4];
        System.arraycopy(FingerPrintDef.COMMAND_GETFINGRCH, 0, cmdcode, 0, FingerPrintDef.COMMAND_GETFINGRCH.length);

        int nRetVal = SendAndRecvForCentCmd(timeout, cmdcode, 4, readdata, readLen);
        if (nRetVal == -2) {
            return nRetVal;
        }
        if (nRetVal == -8) {
            return nRetVal;
        }
        if (0 == nRetVal || 9 == nRetVal) {
            readLen[0] = readLen[0] <= len ? readLen[0] : len;
            // Data goes out split, two bytes per data byte, which is why the returned length is
            // readLen[0] * 2.
            StringUtil.SplitData(readdata, readLen[0], read_data, 0);

        } else {
            return -3;
        }

        return readLen[0] * 2;
    }

    /**
     * @param timeout--超时时间
     * @param len---------特征数据区长度
     * @param read_data---返回的模板数据
     * @return <0(错误代码) >0(返回的的特征的字节长度)
     *
     */
    private int getFingerPrintEnroll(int timeout, int len, byte[] read_data) {
        byte[] readdata = new byte[PACKET_LEN];
        int[] readLen = new int[2];
        byte[] cmdcode = new byte[4];
        System.arraycopy(FingerPrintDef.COMMAND_GETENROLL, 0, cmdcode, 0, FingerPrintDef.COMMAND_GETENROLL.length);
        int nRetVal = SendAndRecvForCentCmd(timeout, cmdcode, 4, readdata, readLen);
        // Unlike the feature read, only status 0 is success here; any other result, negative or a
        // positive device status, is returned unchanged to the caller.
        if (0 == nRetVal) {
            readLen[0] = readLen[0] <= len ? readLen[0] : len;
            StringUtil.SplitData(readdata, readLen[0], read_data, 0);

        } else {
            return nRetVal;
        }

        return readLen[0] * 2;
    }

    /**
     * 判断指纹数据结果标记
     *
     * @param fingerA first finger
     * @param fingerB second finger
     * @return 是否匹配
     */
    private int getFingetMatchResult(byte[] fingerA, byte[] fingerB, int nSecurityLevel) {
        // Runs the native match only when both a template and a feature were read successfully.
        // Any nonzero matcher result, like the missing-data case, becomes -11, which getError maps
        // to DRV0000001.
        if ((mbstyle == 0 && tzstyle == 0)) {
            int nRet = fingerAlg.mxFingerMatch512(fingerA, fingerB, nSecurityLevel);
            if (nRet != 0) {
                nRet = -11;
            }
            return nRet;
        }
        return -11;
    }

    /**
     * Always yields ["0", "DRV0000003"]; used when the device cannot be opened.
     */
    private String[] getFailOpenErr() {
        StringBuilder output = new StringBuilder();
        output.append("0");
        output.append("@");
        output.append("DRV0000003");
        return output.toString().split("@");
    }

    @Override
    protected int writeData(byte[] data, int len) {
        return 0;
    }

    @Override
    protected int readData(byte[] data, int len, int timeout) {
        return 0;
    }

    /**
     * [0]:result [1]:error [2]:info
     *
     * @param timeOut 超时时间
     * @return result
     */
    public String[] readFingerDev(String timeOut) {
        String strRet = null;
        int time = getTime(timeOut);
        if (time < 0) {
            return getParamErr();
        }
        if (T5_device) {
            // If opening fails, the device is closed anyway and that result is ignored, so the
            // caller sees only the open error.
            int nRet = T5_StartPlayDemo(2);
            if (0 != nRet) {
                nRet = T5_ClosePlayDemo();
                return getFailOpenErr();
            }
        }
        StringBuffer output = new StringBuffer();
        byte[] readdata = new byte[PACKET_LEN];
        Log.e(TAG, " zz finger");
        int nRetVal = getFingerDeviceInfo(time, readdata.length, readdata);
        if (nRetVal > 0) {
            // The buffer is zero-filled past the info; trim drops those NUL characters because
            // they are at or below a space.
            String readData = new String(readdata, 0, readdata.length).trim();
            output.append("1");
            output.append("@");
            output.append(readData);

        } else {
            output.append("0");
            output.append("@");
            strRet = getError(nRetVal);
            output.append(strRet);
        }
        // A failed close replaces any result, even a successful read, with the unknown error.
        if (T5_device) {
            int nRet = T5_ClosePlayDemo();
            if (0 != nRet) { // 关闭设备错误
                return getUnknownErr();
            }
        }
        // Splitting on '@' gives [flag, data]. Data that itself contains '@' yields more elements,
        // and String.split drops trailing empty strings.
        return output.toString().split("@");
    }

    public String[] registerFinger(String timeOut) {
        int time = getTime(timeOut);
        if (time < 0) {
            return getParamErr();
        }
        if (T5_device) {
            int nRet = T5_StartPlayDemo(2);
            if (0 != nRet) {
                nRet = T5_ClosePlayDemo();
                return getFailOpenErr();
            }
        }
        StringBuffer output = new StringBuffer();
        byte[] readdata = new byte[PACKET_LEN];
        int nRetVal = getFingerPrintEnroll(time, readdata.length, readdata);
        if (nRetVal > 0) {
            // Clearing mbstyle here enables fingerMatch; a failed enroll sets it back to 1, so an
            // older template is no longer matched.
            mbstyle = 0;
            // 记录模板数据，比对时使用
            System.arraycopy(readdata, 0, bFingermb, 0, nRetVal);

            String strPrintData = StringUtil.HexToStringA(readdata);
            output.append("1");
            output.append("@");
            output.append(strPrintData.substring(0, nRetVal * 2));

        } else {
            mbstyle = 1;
            output.append("0");
            output.append("@");
            output.append(getError(nRetVal));
        }
        if (T5_device) {
            int nRet = T5_ClosePlayDemo();
            if (0 != nRet) {
                return getUnknownErr();
            }
        }
        return output.toString().split("@");
    }

    public String[] readFinger(String timeOut) {
        int time = getTime(timeOut);
        if (time < 0) {
            return getParamErr();
        }
        if (T5_device) {
            int nRet = T5_StartPlayDemo(2);
            if (0 != nRet) {
                nRet = T5_ClosePlayDemo();
                return getFailOpenErr();
            }
        }
        StringBuffer output = new StringBuffer();
        byte[] readdata = new byte[PACKET_LEN];
        // 获取特征值
        int nRetVal = getFingerPrintCharacter(time, readdata.length, readdata);
        if (nRetVal > 0) {
            Log.e(TAG, "getFingerPrintCharacter: style= " + nRetVal);
            // Feature counterpart of registerFinger: tzstyle 0 and bFingertz filled on success,
            // tzstyle 1 on failure.
            tzstyle = 0;
            System.arraycopy(readdata, 0, bFingertz, 0, nRetVal);

            String strPrintData = StringUtil.HexToStringA(readdata);

            output.append("1");
            output.append("@");
            output.append(strPrintData.substring(0, nRetVal * 2));

        } else {
            tzstyle = 1;
            output.append("0");
            output.append("@");
            output.append(getError(nRetVal));
        }
        if (T5_device) {
            int nRet = T5_ClosePlayDemo();
            if (0 != nRet) {
                return getUnknownErr();
            }
        }
        return output.toString().split("@");
    }

    public String[] fingerMatch() {
        StringBuffer output = new StringBuffer();
        // Security level 3 is passed as-is to the native matcher.
        int nRet = getFingetMatchResult(bFingermb, bFingertz, 3);
        if (nRet == 0) {
            output.append("1");
            output.append("@");
            // The space keeps a second element, because String.split drops trailing empty strings
            // and "1@" would give only ["1"].
            output.append(" ");
        } else {
            output.append("0");
            output.append("@");
            output.append(getError(nRet));
        }
        return output.toString().split("@");
    }

    @Override
    public Object getTestData(Object object) {
        FingerData data = (FingerData) object;
        Log.e(TAG, "data.style" + data.style);

        // Style 1 enrolls, 2 reads a feature, 3 reads device info and 4 matches; any other style
        // returns null. The cast throws ClassCastException if object is not a FingerData.
        if (data.style == 1) {
            return registerFinger(data.timeOut);
        } else if (data.style == 2) {
            return readFinger(data.timeOut);
        } else if (data.style == 3) {
            return readFingerDev(data.timeOut);
        } else if (data.style == 4) {
            return fingerMatch();
        } else {
            return null;
        }
    }


    @Override
    public byte[] getFinancialOpenCommad() {
        return BusinessInstruct.OpenBusiness((byte) 52);
    }

    @Override
    public byte[] getFinancialCloseCommad() {
        return BusinessInstruct.CloseBusiness((byte) 52);
    }


    private String getError(int nRetVal) {
        String strError = "DRV0000001";
        // -2 and -3 (write or read failure) give DRV0000004, -1 gives DRV0000003, and -8 (device
        // status 0xFF) gives DRV0000002. Everything else, such as -4, -11 or 0, falls to
        // DRV0000001.
        switch (nRetVal) {
            case -3:
            case -2:
                strError = "DRV0000004";
                break;
            case -1:
                strError = "DRV0000003";
                break;
            case -8:
                strError = "DRV0000002";
                break;
            default:
                strError = "DRV0000001";
                break;
        }
        return strError;
    }
}
