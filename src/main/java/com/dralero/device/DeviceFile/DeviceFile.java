/*
 * Fetches an electronic-signature image from a device and saves it to a file. ReadFileData sends a
 * query framed by findSignData and splits the reply into the file-length text and a digest. It
 * then requests chunks with getSignDataCmd and appends them through writeDataByLen until the
 * declared length is reached, and finally compares getBinMd5 of the written file with the digest.
 * The instance fields os, fileLen, readLen and fileStyle are shared state: touchFile opens the
 * stream, and touchFile or init reset fileLen to -2 so the next writeDataByLen call parses the
 * length instead of writing. Status codes are zero or negative, and getConvertMsg turns them into
 * messages.
 */
package com.dralero.device.DeviceFile;

import android.annotation.SuppressLint;
import android.util.Log;

import com.dralero.financial.FinancialBase;
import com.dralero.util.DigestUtils;
import com.dralero.util.StringUtil;
import com.dralero.util.WriteLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Only the signature-file transfer is implemented here; the FinancialBase hooks for open and close
 * commands, test data and raw read/write return null or 0.
 */
@SuppressLint("DefaultLocale")
public class DeviceFile extends FinancialBase {
	/**
	 * PIN
	 */
	protected static final int MODEL_PIN = 0;
	/**
	 * IC
	 */
	protected static final int MODEL_IC = 1;

	/**
	 * 磁条卡
	 */
	protected static final int MODEL_MGCARD = 2;

	/**
	 * 电子签名
	 */
	protected static final int MODEL_ESIGN = 3;

	/**
	 * SN操作
	 */
	protected static final int MODEL_DEV_SN = 4;

	/**
	 * 指纹操作
	 */
	protected static final int MODEL_FIGNER = 5;
	
	/**
	 * 获取ID卡信息
	 */
	protected static final int MODEL_ID = 6;

	/**
	 * The model codes 0 to 7 are used as indexes into szTipStringList in getConvertMsg, so a new
	 * code needs an entry there in the same position.
	 */
	protected static final int MODEL_BLUETOOTH = 7;

	/**
	 * Recreates the file and opens os through touchFile; if that fails, os stays unset and
	 * fileStyle becomes ERR_WRITE.
	 */
	public DeviceFile(String EsignFileName, boolean z) {
		// 创建一个空文件
		touchFile(EsignFileName);
	}

	/**
	 * Sets fileLen back to -2 so the next writeDataByLen call parses the length text; os and
	 * tempSum are left as they are.
	 */
	public void init() {
		fileLen = -2;
		readLen = 0;
	}

	public static final String tag = "signfile";
	/**
	 * 错误代码 -1 打开对象失败 -2 写入数据失败 -3 读取数据失败 -4 返回包格式错误 -5 读取磁条卡错误
	 */
	public final static int ERR_SUCCESS = 0;
	/**
	 * getConvertMsg negates these codes to index szErrorStringList, for example ERR_TIMEOUT -8
	 * gives index 8, " 读取超时".
	 */
	public final static int ERR_OPENFAILED = -1;
	public final static int ERR_WRITE = -2;
	public final static int ERR_READ = -3;
	public final static int ERR_PACKAGE_FORMAT = -4;
	public final static int ERR_READ_CARD = -5;
	public final static int ERR_WRITE_CARD = -6;
	public final static int ERR_CANCELED = -7;
	public final static int ERR_TIMEOUT = -8;
	public final static int ERR_PARAM = -9;
	public final static int ERR_DIFFERENT = -10;
	public final static int ERR_CREATE_FILE = -11;

	/**
	 * Opened by touchFile or writeDataToFile; writeDataByLen closes it and sets it to null once
	 * fileLen bytes have been counted.
	 */
	private FileOutputStream os;
	/**
	 * Last status code, reported by getError.
	 */
	int fileStyle = 0;
	/** 文件长度 */
	public int fileLen = -2;
	/** 读取的文件长度 */
	int readLen = 0;

	/**
	 * 删除文件,重新新建
	 */
	public static boolean mkFile(String sPath) {

		// Returns false if the parent directories cannot be made or createNewFile fails; an
		// existing file is always removed first.
		boolean flag = true;
		File file = new File(sPath);
		if (file.exists()) {
			file.delete();
		}
		// 判断文件目录是否存在
		if (!file.getParentFile().exists()) {
			flag = file.getParentFile().mkdirs();

		}
		if (flag) {
			// 创建目标文件
			try {
				flag = file.createNewFile();

			} catch (IOException e) {
				e.printStackTrace();
				flag = false;
			}

		}
		return flag;
	}

	// ---------------------------------------------------------------
	// 数据接收
	// ---------------------------------------------------------------

	/**
	 * 提取签名数据（只提取开始字节到结束字节之间的第一组数据）
	 * 
	 * @param data
	 *            数据源
	 * @param length
	 *            数据源长度
	 * @param stByte
	 *            开始字节
	 * @param enByte
	 *            结束字节
	 * @param outData
	 *            输出数据
	 * @return 提取到的数据长度
	 */
	private static int separateSignData(byte[] data, int length, byte stByte,
			byte enByte, byte[] outData) {
		// Example: in 02 'A' 'B' 7C 'C' 03, start 02 and end 7C give "AB" (2). Start 7C and end 03
		// give "C", because bytes before the start are skipped. An end byte met before any start
		// byte stops the scan with 0, and a repeated start byte is skipped without resetting the
		// output.
		int index = 0;
		int effectLen = 0;
		boolean effect = false;
		for (index = 0; index < length; index++) {
			if (data[index] == stByte) {
				effect = true;
				continue;
			}
			if (data[index] == enByte) {
				break;
			}
			if (effect) {
				if (effectLen >= outData.length) {
					break;
				}
				outData[effectLen] = data[index];
				effectLen++;
			}
		}
		return effectLen;
	}

	// ---------------------------------------------------------------
	// 获取电签图片及图片摘要
	// ---------------------------------------------------------------
	/**
	 * 
	 * @param recvData
	 *            接收数据
	 * @param recvDataLen
	 *            接收数据 长度
	 * @param outAnswBuf
	 *            签名数据
	 * @param outCmdBuf
	 *            摘要数据
	 * @return 成功 >0
	 */
	public static int findSignData(byte[] recvData, int recvDataLen,
			byte[] outAnswBuf, byte[] outCmdBuf) {
		int nLen = 0;
		int nRet = 0;
		// The frame is ESC '[' '0' "SPECQUERYFILE" STX, then the payload, then ETX, all built in a
		// 1024-byte buffer.
		byte[] byCmd = new byte[1024];
		byte[] header = { 0x1B, 0x5B, '0', 'S', 'P', 'E', 'C', 'Q', 'U', 'E',
				'R', 'Y', 'F', 'I', 'L', 'E', 0x02 };
		System.arraycopy(header, 0, byCmd, 0, header.length);
		nLen += header.length;
		System.arraycopy(recvData, 0, byCmd, nLen, recvData.length);
		nLen += recvData.length;
		byCmd[nLen] = 0x03;
		nLen += 1;

		byte[] byCmdRes = new byte[1024];

		sendCommData(byCmd, nLen);
		WriteLog.combineData(tag, "===> findSignData: byReqData :  "
				+ StringUtil.bytesToHexString(byCmd, nLen));

		tPubSleep(10);
		Log.i(tag, "findSignData");
		// Reads at most recvDataLen bytes, never more than the 1024-byte reply buffer.
		nRet = readCommData(byCmdRes, Math.min(recvDataLen, byCmdRes.length));
		WriteLog.combineData(tag, "===> findSignData: nRet   " + nRet);
		if (nRet > 0) {
			WriteLog.combineData(tag,
					"findSignData: byCmdRes"
							+ StringUtil.bytesToHexString(byCmdRes, nRet));
		}
		if (nRet <= 0) {
			return ERR_READ;
		}
		// A reply beginning with the CMD_FAIL bytes is treated as a format error before any
		// splitting.
		if (StringUtil.arrayCompare(byCmdRes, CMD_FAIL, CMD_FAIL.length)) {
			return ERR_PACKAGE_FORMAT;
		}

		// Bytes between STX and '|' go to outAnswBuf, and their count is returned; bytes between
		// '|' and ETX go to outCmdBuf as the digest.
		int resLen = Math.min(nRet, byCmdRes.length);
		nRet = separateSignData(byCmdRes, resLen, (byte) 0x02,
				(byte) 0x7C, outAnswBuf);
		separateSignData(byCmdRes, resLen, (byte) 0x7C, (byte) 0x03,
				outCmdBuf);
		return nRet;
	}

	/**
	 * 获取签名数据命令
	 * 
	 * @param outBuf
	 *            签名源
	 * @param dataOffset
	 *            数据偏移地址
	 * @param dataLen
	 *            数据长度
	 * @param fileLen
	 *            文件长度
	 * @param byCmd
	 *            输出数据
	 * @return 电签数据命令长度
	 */
	private static int getSignDataCmd(byte[] outBuf, int dataOffset,
			int dataLen, int fileLen, byte[] byCmd) {
		byte[] byOffset = StringUtil.StringToHexAscii(String
				.valueOf(dataOffset));
		byte[] byLen;
		// The requested length is clamped to what remains, for example offset 16000, dataLen 16383
		// and fileLen 20000 request 4000.
		if ((dataOffset + dataLen) > fileLen) {
			byLen = StringUtil.StringToHexAscii(String.valueOf(fileLen
					- dataOffset));
		} else {
			byLen = StringUtil.StringToHexAscii(String.valueOf(dataLen));
		}

		int nLen = 0;
		// The layout is header, source bytes, '|', offset text, '|', length text, ETX; byCmd must
		// hold all of it.
		byte[] header = { 0x1B, 0x5B, '0', 'U', 'P', 'L', 'O', 'A', 'D', 'C',
				'H', 'E', 'C', 'K', 'S', 'U', 'M', 0x02 };
		System.arraycopy(header, 0, byCmd, 0, header.length);
		nLen += header.length;
		System.arraycopy(outBuf, 0, byCmd, header.length, outBuf.length);
		nLen += outBuf.length;
		byCmd[nLen] = 0x7C;
		nLen += 1;
		System.arraycopy(byOffset, 0, byCmd, header.length + outBuf.length
				+ 1, byOffset.length);
		nLen += byOffset.length;
		byCmd[nLen] = 0x7C;
		nLen += 1;
		System.arraycopy(byLen, 0, byCmd, header.length + outBuf.length + 1
				+ byOffset.length + 1, byLen.length);
		nLen += byLen.length;
		byCmd[nLen] = 0x03;
		nLen += 1;
		return nLen;
	}

	/**
	 * 获取文件大小
	 */
	public static long getFileLen(String sPath) {
		File file = new File(sPath);
		// -1 covers both a missing path and a directory.
		if (file.exists() && file.isFile()) {
			return file.length();
		} else {
			return -1;
		}
	}

	/**
	 * 获取文件的MD5
	 */
	public static String getBinMd5(String str, byte[] outAnswBuf,
			int nStartPos, int nLen) {
		byte[] bytes = null;
		// A path takes precedence over outAnswBuf; the result is lowercase hex, or "" when nothing
		// was hashed, for example both arguments null or an I/O error.
		if (str != null) {
			// When nLen is 0, the whole file is hashed. Otherwise the slice of nLen bytes that
			// starts at nStartPos in the file is read into a buffer of exactly nLen bytes.
			if (nLen == 0) {
				try {
					FileInputStream in = new FileInputStream(str);
					bytes = DigestUtils.md5(in);
					WriteLog.combineData("getBinMd5", "path"
							+ StringUtil.bytesToHexString(bytes, bytes.length));
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					FileInputStream in = new FileInputStream(str);
					byte[] bb = new byte[nLen];
					in.skip(nStartPos);
					in.read(bb, 0, nLen);
					bytes = DigestUtils.md5(bb, 0, nLen);
					in.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (outAnswBuf != null) {
			// With no path, the first nLen bytes of outAnswBuf are hashed and nStartPos is
			// ignored.
			bytes = DigestUtils.md5(outAnswBuf, 0, nLen);
		}

		return bytes == null ? "" : new String(StringUtil
				.bytesToHexString(bytes)).toLowerCase();
	}

	/**
	 * 保存电子签名图片及MD5文件
	 * 
	 * @param sRespone
	 *            报文
	 * @param strFileName
	 *            电子签名图片
	 */
	public static int ReadFileData(String sRespone, String strFileName) {
		byte[] outCmdBuf = new byte[1024];
		byte[] outAnswBuf = new byte[1024];
		// 把报文字符串转换成16进制
		byte[] recvData = StringUtil.StringToHexAscii(sRespone);
		WriteLog.combineData(tag, "ReadPngData Start");

		/*** 获取图片大小和二进制数据 */
		int nRet = DeviceFile.findSignData(recvData, 2000, outAnswBuf,
				outCmdBuf);
		if (nRet <= 0) {
			return ERR_PACKAGE_FORMAT;
		}

		/*** 获取MD5 */
		WriteLog.combineData("", "write Md5 "
				+ StringUtil.bytesToHexString(outCmdBuf, outCmdBuf.length));
		// nRet is the length of the length text, so the first writeDataByLen call parses it into
		// fileLen, for example "5120" gives 5120.
		int nFileLen = nRet;
		DeviceFile myFile = new DeviceFile(strFileName, true);
		myFile.init();
		boolean isOver = false;
		int nStartPos = 0;
		int nLen = 0;
		int nResult = 0;
		myFile.writeDataByLen(outAnswBuf, nFileLen);
		outAnswBuf = new byte[1024];
		// Each request asks for up to 16383 bytes so that the payload plus one checksum byte fits
		// in the 16384-byte receive buffer.
		byte[] recvBuf = new byte[16384];
		int nBytes = 0;
		nLen = 0;

		int fileLen = myFile.fileLen;
		WriteLog.combineData(tag, "png: fileLen= " + fileLen);
		long start = System.currentTimeMillis();
		// Retry budget: 10 tries at first, reset to 5 whenever any data arrives.
		int re = 10;
		while (re > 0) {
			Arrays.fill(outAnswBuf, (byte) 0);
			if (nStartPos > fileLen) {
				return DeviceFile.ERR_PACKAGE_FORMAT;
			}
			nBytes = getSignDataCmd(recvData, nStartPos, 16384 - 1,
					fileLen, outAnswBuf);
			sendCommData(outAnswBuf, nBytes);
			Arrays.fill(recvBuf, (byte) 0);
			int length = ReadDataFromTransPort(recvBuf, 16384, 3);
			WriteLog.combineData(tag,
					"png: ReadDataFromTransPort  length= " + length);
			if (length > 0) {
				re = 5;
				int nSumData = StringUtil.getCheckSum(recvBuf, length);
				if (nSumData == 0) {
					// The last byte is the checksum and is not written, for example 4097 bytes
					// received write 4096 and advance nStartPos by 4096.
					nLen = length - 1;

					nStartPos += nLen;
					// The loop ends once writeDataByLen reports the file full; isOver is true only
					// when the offset equals fileLen exactly.
					if (myFile.writeDataByLen(recvBuf, nLen)) {
						isOver = nStartPos == fileLen;
						WriteLog.combineData(tag, "png isover   file Len ");
						break;
					}
				}
			} else if (re == 0) {
				isOver = false;
				break;
			} else {
				// An empty read waits 20 before the next request.
				tPubSleep(20);
			}
			re--;
			long end = System.currentTimeMillis();
			// The whole transfer is limited to 100000 ms of wall time.
			if ((end - start) > 100000) {
				return DeviceFile.ERR_TIMEOUT;
			}
			isOver = false;
		}
		WriteLog.combineData(tag, "isOver:" + isOver);
		if (isOver) {
			/*** 比较MD5是否一致 */
			String str = new String();
			str = getBinMd5(strFileName, null, 0, 0);
			WriteLog.combineData(tag, "MD 5" + str);
			WriteLog.combineData(tag, "Native MD 5"
					+ StringUtil.bytesToHexString(outCmdBuf, outCmdBuf.length));
			WriteLog.combineData(tag, "Native String MD 5"
					+ StringUtil.ByteToString(outCmdBuf));
			// The file digest is compared with the first 32 characters of the digest text, the
			// length of a hex MD5.
			if (str.equals(StringUtil.ByteToString(outCmdBuf).substring(0, 32))) {
				WriteLog.combineData(tag, "MD 5  SUCC !!!");
				nResult = 0;
			} else {
				nResult = ERR_PACKAGE_FORMAT;
			}
		} else {
			nResult = ERR_PACKAGE_FORMAT;
			WriteLog.combineData(tag, "===> 读取PNG失败");
		}
		return nResult;
	}

	@Override
	public String[] getConvertMsg(int nModel, int nError) {
		String[] errList = new String[2];
		// Example: -3 becomes index 3, " 接收数据失败，请检查设备和蓝牙连接"; errList[0] is "1" only for 0. nModel
		// must be 0 to 7 and nError 0 to -11, or the array lookup throws.
		nError = 0 - nError;
		Log.e("getConvertMsg", "nError" + nError);
		if (nError == 0) {
			errList[0] = "1";
		} else {
			errList[0] = "0";
		}
		String[] szTipStringList = { "PIN 操作", "IC 操作", "磁条卡 操作",
				"电子签名 操作", "SN操作", "指纹仪 操作", "二代证操作", "蓝牙操作" };
		String[] szErrorStringList = { "操作成功", " 打开设备失败，请检查设备和蓝牙连接",
				" 发送数据失败，请检查设备和蓝牙连接", " 接收数据失败，请检查设备和蓝牙连接",
				" 接收到的报文格式错误，请重试", " 磁条卡读卡操作失败", " 磁条卡写卡操作失败 ",
				" 用户取消", " 读取超时", " 参数错误", " 其它错误", " 文件创建失败" };
		String szTipString = new String();
		String szErrorString = new String();
		szErrorString = szErrorStringList[nError];
		Log.e("getConvertMsg", "szErrorString" + szErrorString);
		szTipString = szTipStringList[nModel];
		Log.e("getConvertMsg", "szTipString" + szTipString);
		errList[1] = szTipString + szErrorString;
		Log.e("getConvertMsg", "errList" + errList[1]);
		return errList;

	}

	@Override
	public byte[] getFinancialCloseCommad() {
		return null;
	}

	@Override
	public byte[] getFinancialOpenCommad() {
		return null;
	}

	@Override
	public Object getTestData(Object arg0) {
		return null;
	}

	@Override
	protected int readData(byte[] arg0, int arg1, int arg2) {
		return 0;
	}

	/**
	 * Replaces any existing file with an empty one, opens os on it and resets all counters,
	 * including tempSum.
	 */
	public boolean touchFile(String sPath) {

		try {
			File file = new File(sPath);
			if (file.exists()) {
				file.delete();
			}
			boolean isCreate = file.createNewFile();
			if (!isCreate) {

				return false;
			} else {
				os = new FileOutputStream(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fileStyle = ERR_WRITE;
			return false;
		}
		fileStyle = 0;
		fileLen = -2;
		readLen = 0;
		tempSum = 0;
		return true;
	}

	public boolean writeDataToFile(String strEsignFileName, byte[] bData, int dataLen) {
		try {
			File file = new File(strEsignFileName);
			if (file.exists()) {
				file.delete();
			}
			boolean isCreate = file.createNewFile();
			if (!isCreate) {

				return false;
			} else {
				// Any stream still open is closed, and a new stream is opened on the recreated
				// file.
				if (os != null) {
					// The file is written in full and then closed, so os is left closed but still
					// non-null.
					os.close();
				}
				os = new FileOutputStream(file);

			}
		} catch (Exception e) {
			e.printStackTrace();
			fileStyle = ERR_WRITE;
			return false;
		}
		
		if(os != null){
			try {
				os.write(bData, 0, dataLen);
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	private int tempSum = 0;

	/**
	 * 写入数据：首次调用解析文件长度，之后按文件长度写入，写满后返回 true
	 */
	public boolean writeDataByLen(byte[] sData, int nLen) {
		boolean isOver = false;
		try {
			// The first call after a reset parses the ASCII text as the total length; text that is
			// not a number is caught, which sets ERR_WRITE and returns false.
			if (fileLen == -2) {
				fileLen = Integer
						.parseInt(StringUtil.AsciiToString(sData, nLen));
				WriteLog.combineData("writeDataByLen ", "fileLen " + fileLen);

			} else {
				if (fileLen > 0) {
					tempSum += nLen;
					if (os != null) {
						// Writes the whole chunk while more than nLen bytes remain, otherwise only
						// the remainder, for example fileLen 5000, readLen 4096 and nLen 4096
						// write 904.
						if ((fileLen - readLen) > nLen) {
							byte[] temp = new byte[nLen];
							System.arraycopy(sData, 0, temp, 0, temp.length);
							os.write(temp, 0, temp.length);

						} else if (readLen < fileLen
								&& (fileLen - readLen) <= nLen) {
							byte[] temp = new byte[(fileLen - readLen)];
							System.arraycopy(sData, 0, temp, 0, temp.length);
							os.write(temp, 0, (fileLen - readLen));
						}
					}
					// readLen counts every byte received, so it can pass fileLen on the last
					// chunk.
					readLen += nLen;
					Log.e("Sign", "writeData: realDlen = " + readLen
							+ ",fileLen=" + fileLen);
					if (readLen >= fileLen) {
						os.close();
						os = null;
						isOver = true;
						fileStyle = ERR_SUCCESS;

					} else {
						isOver = false;
					}
				} else {
					// With a zero or negative length, bytes are only counted and never written.
					tempSum += nLen;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			fileStyle = DeviceFile.ERR_WRITE;
			return false;

		}
		return isOver;
	}

	@Override
	protected int writeData(byte[] sData, int nLen) {
		return 0;
	}

	public void setFileName() {
	}

	/**
	 * Records a status for getError and closes os, but does not set it to null.
	 */
	public void setFileStyle(int fileStyle) {
		this.fileStyle = fileStyle;
		try {
			if (os != null) {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String[] getError() {

		// Messages are always reported under the electronic-signature model.
		return getConvertMsg(DeviceFile.MODEL_ESIGN, fileStyle);
	}

	public String[] getError(int nResult) {

		return getConvertMsg(DeviceFile.MODEL_ESIGN, nResult);
	}
}
