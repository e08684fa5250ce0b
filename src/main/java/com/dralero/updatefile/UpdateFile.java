/*
 * Copies one or more .dat files from local storage to a connected device and then asks the device
 * to apply them, using the send, read and reply-check helpers inherited from FinancialBase.
 * CT_DownFiletoDev drives the flow. JudgeFile validates the paths, and getDeviceFileStatus
 * compares the device's copy with the local file to skip, resume or restart. changeMode and
 * ct_downFile then send the name, a start frame, acknowledged data chunks and an end frame, and
 * CheckFileMd5 verifies the result. When every file is done, GetUpdateInstrStatus names all device
 * paths in one update command, while progress and outcome go to the listener's set*Return
 * callbacks. CT_DeviceInfo separately turns a device info query into a five-slot string array.
 */
package com.dralero.updatefile;

import android.annotation.SuppressLint;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.dralero.device.DeviceFile.DeviceFile;
import com.dralero.device.DeviceInfo.DeviceInfo;
import com.dralero.financial.FinancialBase;
import com.dralero.inf.CilpRetrunListener;
import com.dralero.util.StringUtil;
import com.dralero.util.WriteLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFile extends FinancialBase {
	private static String TAG = "UpdateTool";
	public static String path = "";
	@SuppressLint("SdCardPath")
	public static String topath = "/mnt/sdcard/update.dat";
	/**
	 * Prefixed to the device path in the end frame built by getEndLoadCode.
	 */
	public static byte typeCode = (byte)0xEF;
	/**
	 * Sent alone by changeMode before each file transfer.
	 */
	public static final byte[] ChangeCode = {0x1b, 0x5b,0x30,0x48,0x49,0x44,0x43,0x48,0x41,0x4e,0x47,0x45};
	/**
	 * Sent alone by startDownFile after the file name frame.
	 */
	public static final byte[] StartLoadCode = { 0x02, 0x01, 0x00, 0x00, 0x00, 0x00 };
	/**
	 * Two-byte header of every data frame built by getDownLoadCode.
	 */
	public static final byte[] LoadCode = { 0x02, 0x02 };
	/**
	 * Two-byte header of the end frame built by getEndLoadCode.
	 */
	public static final byte[] EndCode = { 0x02, 0x03 };
	/**
	 * Two-byte header placed before the file name by sendFileNameToDevice.
	 */
	public static final byte[] FileCode = {0x02, 0x04};
	public static final byte[] UpdateCode = {0x1b,0x5b,0x30,0x55,0x50,0x44,0x41,0x54,0x45,0x02};
	/**
	 * Header of the update command built by getUpdaeCode.
	 */
	public static final byte[] UpdateCodeNew = {0x1b,0x5b,0x30,0x41,0x4c,0x4c,0x55,0x50,0x44,0x41,0x54,0x45,0x02};
	public static final byte[] UpdateStateCode = {0x1b,0x5b,0x30,0x47,0x45,0x54,0x55,0x50,0x44,0x41,0x54,0x45,0x53,0x54,0x41,0x54,0x55,0x53};
	/**
	 * Sent by exitDownMode.
	 */
	public static final byte[] ExitUpdateStateCode = {0x02, 0x05,0x45,0x58,0x49,0x54,0x5f,0x44,0x4f,0x57,0x4e,0x4c,0x4f,0x41,0x44,0x5f,0x4d,0x4f,0x44,0x45};
	TextView file_nameText;
	TextView progress_Text;
	Button connect_deviceBtn;
	Button choose_fileBtn;
	Button send_fileBtn;
	
	@Override
	protected int readData(byte[] data, int timeout, int offset) {
	  return 0;
	}

	@Override
	protected int writeData(byte[] data, int length) {
	  return 0;
	}
	
	@Override
	public byte[] getFinancialCloseCommad() {
	  return null;
	}

	@Override
	public byte[] getFinancialOpenCommad() {
	  return null;
	}
	/**
	 * Success means only that every byte was written; no reply is read, and CT_DownFiletoDev
	 * ignores the result.
	 */
	private boolean exitDownMode()
	{
		WriteLog.combineData("exitDownMode", "Start ");
		int ret = sendCommData(ExitUpdateStateCode,ExitUpdateStateCode.length);
		if(ret == ExitUpdateStateCode.length)
			return true;
		else
			return false;
	}
	/**
	 * Returns 0 when the device holds the whole file with a matching MD5, a positive resume length
	 * when it holds a matching prefix, -1 on MD5 mismatch, -2 when the device copy is longer than
	 * the local one, and -3 when neither device location has the file. findSignData fills
	 * szMd5First with the length as decimal text, returning its character count, and szFileMD5
	 * with the MD5 text. Example: device reports "40960", local file is 102400 bytes, prefix MD5
	 * matches, so 40960 is returned and sending resumes there.
	 */
	private int getDeviceFileStatus(String szPadFileName,String szT5FileName,byte[] szFileMD5)
	{
		byte[] szMd5First = new byte[1024];
		int bFileFirst = 0;
		WriteLog.combineData("getDeviceFileStatus", "Start ");
		byte[] szFileNameInterByteF = StringUtil.StringToHexAscii("/tmp/"+szT5FileName);
		byte[] szFileNameInterByteS = StringUtil.StringToHexAscii("/mnt/sdcard/CGB/"+szT5FileName);
		
		// The /tmp/ location is checked first, the SD card location only if that lookup fails.
		bFileFirst = DeviceFile.findSignData(szFileNameInterByteF, 2000, szMd5First, szFileMD5);
		if(bFileFirst > 0)
			WriteLog.combineData("findSignData", "bFileFirst"+" + len "+bFileFirst+" MD5: "+StringUtil.HexToStringA(szFileMD5));
		if (bFileFirst < 0) 
		{
			// Clears both buffers so bytes left by the first lookup cannot mix into the second
			// result.
			Arrays.fill(szFileMD5, (byte) 0);
			Arrays.fill(szMd5First, (byte) 0);
			bFileFirst = 0;
			bFileFirst = DeviceFile.findSignData(szFileNameInterByteS, 2000, szMd5First, szFileMD5);
			WriteLog.combineData("findSignData", "bFileSecond"+ " + len "+bFileFirst+" MD5: "+StringUtil.HexToStringA(szFileMD5));
			if (bFileFirst < 0) 
				return -3;//T5中没有相关文件
		}

		long nLen = DeviceFile.getFileLen(szPadFileName);
		WriteLog.combineData("App File Name : ", szPadFileName+"  fileLen:  "+	nLen);
		String t5FileLen = StringUtil.ByteToString(szMd5First);
		// bFileFirst is the number of digit characters, so only those are parsed.
		t5FileLen = t5FileLen.substring(0, bFileFirst);
		int nLen2 = Integer.parseInt(t5FileLen);
		WriteLog.combineData("GetT5 file Len: ",  ""+nLen2);
		// A device copy longer than the local file cannot be a prefix of it, so the whole file is
		// resent.
		if (nLen2 > nLen)
			return -2;//需要重新更新整个文件
		
		// Hashes the local file up to the device length nLen2 and compares it with the first 32
		// characters of the device MD5 text, the length of a hex MD5 digest.
		String localMD5 = DeviceFile.getBinMd5(szPadFileName, null, 0, nLen2);
		if(localMD5.equals(StringUtil.ByteToString(szFileMD5).substring(0, 32)))
		{
			WriteLog.combineData("Financical: ", "MD 5  SUCC !!!");
			// Equal lengths mean nothing is left to send; otherwise the device length is the
			// offset to resume from.
			if(nLen2 == nLen)
				return 0;
			else
				return nLen2;
		}
		else
		{
			WriteLog.combineData("Financical: ", "MD 5 Compare Fail  !!!");			
			return -1;
		}
	}	
	/**
	 * An empty or failed read still counts as success; only a reply that isSuccess rejects makes
	 * the switch fail.
	 */
	private boolean changeMode() 
	{
		byte[] filePahtret = new byte[256];
		byte[] filePath = new byte[1024];
		WriteLog.combineData("[changeMode]", "  Start !");
		int ret = sendCommData(ChangeCode,ChangeCode.length);
		Log.e(TAG, "filePathCmd:" + new String(ChangeDataClass.bytesToHexString(filePahtret)));
		if (ret != ChangeCode.length)
			return false;

		int nRet = readCommData(filePath, 1000);
		if (nRet > 0) 
			if (!isSuccess(3, filePath))
			  	return false;
		
		return true;
	}
	/**
	 * Sends FileCode followed by the bytes of the last path component. Those bytes must fit in the
	 * 254 bytes left in the 256-byte buffer, or System.arraycopy throws IndexOutOfBoundsException.
	 */
	private boolean sendFileNameToDevice(String szFileName) 
	{      
		File file = new File(szFileName);	
	    byte[] filePath = new byte[256];
	    byte[] filePahtret = new byte[1*1024];

	    String fileName = file.getName();
	    System.arraycopy(FileCode, 0, filePath, 0, FileCode.length);
	    System.arraycopy(fileName.getBytes(), 0, filePath, FileCode.length, fileName.getBytes().length);

	    int ret = sendCommData(filePath,FileCode.length + fileName.getBytes().length);
	    Log.e(TAG, "filePathCmd:" + new String(ChangeDataClass.bytesToHexString(filePath)));
	    if (ret != (FileCode.length + fileName.getBytes().length))
	      return false;

	    // No reply (zero or negative) is treated as success; only a reply that arrived is checked.
	    int retValue = readCommData(filePahtret, 1000);
	    if (retValue <= 0)
	      return true;

	    if (isSuccess(3, filePahtret))
	    {
	    	return true;
	    }else {
	      return false;
	    }
    }
	/**
	 * Unlike changeMode, a negative read fails here, while a zero-length read still goes to
	 * isSuccess on the empty buffer.
	 */
	private Boolean startDownFile() 
	{
		  byte[]buf = new byte[1024];

		  int ret = sendCommData(StartLoadCode,StartLoadCode.length);
		  if (ret != StartLoadCode.length)
			  return false;

		  ret = readCommData(buf,1000);
		  if (ret < 0)
			  return false;

		  if (!isSuccess(3, buf))
		  	return false;

		  return true;
	}
	/**
	 * Acknowledges one data chunk, waiting up to 3000 ms, and is true only when the reply is
	 * exactly the three bytes 02 AA 03.
	 */
	private boolean returnRead()
	{
		byte[] recvDataMsg = new byte[1024];
		int ret = readCommData(recvDataMsg,3000);
		Log.e(TAG, "read ret = " +ret);
		if (ret > 0)
		{
			byte[]rep = new byte[ret];
			System.arraycopy(recvDataMsg, 0, rep, 0, rep.length);
			Log.e(TAG, "接收"+ret+"   data is " + new String(ChangeDataClass.bytesToHexString(rep)));
			if(new String(ChangeDataClass.bytesToHexString(rep)).equals("02AA03"))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
			Log.e(TAG,"接收<0");
		return false;
	}
	/**
	 * Reads the whole file into memory in 1 KB pieces; any IOException, including a missing file,
	 * returns null.
	 */
	public byte[] getBytesFromFile(String fileName) {
		  byte[] ret = null;
		  try {
		    File file = new File(fileName);
		    FileInputStream in = new FileInputStream(file);

		    ByteArrayOutputStream out = new ByteArrayOutputStream();
		    byte[] temp = new byte[1024];
		    int size = 0;
		    while ((size = in.read(temp)) != -1) {
		      out.write(temp, 0, size);
		    }
		    in.close();
		    out.close();

		    ret = out.toByteArray();
		    return ret;

		  } catch (IOException e) {
		    return ret;
		  }
	}
	/**
	 * XOR of the first len bytes; for example {0x01, 0x02, 0x04} gives 0x07, and len 0 gives 0.
	 */
	public byte getLRC(byte[] lrcdata1, int len) {
		
		byte lrcdata = 0x00;
		for (int jj = 0; jj < len; jj++) {
		    lrcdata ^= lrcdata1[jj];
		}
		return lrcdata;
	}
	/**
	 * Sends the end frame naming the device-side path and requires a non-negative read that
	 * isSuccess accepts.
	 */
	private boolean EndFileDown(String strLocalFile) {
		byte[] buf = new byte[1024];
		int ret;
		byte[] fileData = getEndLoadCode(strLocalFile);
		WriteLog.combineData("EndFileDown: ", strLocalFile);
		ret = sendCommData(fileData,fileData.length);
		if (ret != fileData.length)
		{
			WriteLog.combineData("EndFileDown: ", "Send error !");
			return false;
		}

		ret = readCommData(buf,1000);
		if (ret < 0)
		{
			WriteLog.combineData("EndFileDown: ", "Read error !");
			return false;
		}

		if (!isSuccess(3, buf))
		{
			WriteLog.combineData("EndFileDown: ", "Read Data error !");
			return false;
		}
		WriteLog.combineData("EndFileDown: ", "Succ  !");
		return true;
	}
	/**
	 * Sends the file from nStartPoint in chunks of up to 61440 bytes, each framed by
	 * getDownLoadCode and acknowledged through returnRead. The counter i is a failure budget of
	 * 10. A short write and a missing acknowledgement each take one from it, and a successful
	 * acknowledgement resets it. Because offset advances only on acknowledgement, a failed chunk
	 * is read and sent again. Returns false after calling setReConnectReturn when the time limit
	 * passes or the budget runs out.
	 */
	private boolean DownFile(int nStartPoint,String szFileFullPath,CilpRetrunListener recReturn) 
	{
		int flag = 1;
		int i = 10;
		RandomAccessFile raf = null;
		WriteLog.combineData("DownFile ", " Path:" + szFileFullPath+"  nStartPoint : "+nStartPoint);
		try {
		  raf = new RandomAccessFile(szFileFullPath, "r");
		} catch (FileNotFoundException e1) 
		{
		  e1.printStackTrace();
		}
		int filelen = 0;
		try {
		  filelen = (int) raf.length();
		} catch (IOException e) {
		  e.printStackTrace();
		}
		int readlen = 0;
		// Room for one 61440-byte chunk plus 20 spare bytes.
		byte[] data = new byte[15 * 1024 * 4 + 20];
		long timEnd = System.currentTimeMillis();
		long timStart = System.currentTimeMillis();
		
		// Time limit in seconds: one per full 61440 bytes plus 20; a 1228800-byte file gets 20 +
		// 20 = 40 s.
		long timeout = (filelen / (60 * 1024)) + 20;
		WriteLog.combineData("DownFile  Timeout: ", ""+timeout);
		int offset = nStartPoint;
		int nProcess = 0;
		// on timeout the current chunk is still sent before the loop stops
		while (offset < filelen && flag != 0)
		{
			if((timEnd = Long.valueOf(System.currentTimeMillis()))-timStart > timeout*1000)
			{
				WriteLog.combineData("DownFile ", "Time too Long !");
				flag = 0;
			}
			WriteLog.combineData("DownFile ", i+"次发送"+"offset: "+offset);
			Arrays.fill(data, (byte) 0);
			try {
					raf.seek(offset);
					// The last chunk is cut to the bytes left; with filelen 100000 and offset
					// 61440 it reads 38560.
					if ((offset + (15*1024*4)) > filelen) 
					{
						readlen = raf.read(data, 0, filelen-offset);
					}
					else 
					{
						readlen = raf.read(data, 0, (15*1024*4));
					}
			} 
			catch (IOException e) {
					e.printStackTrace();
			}
			WriteLog.combineData("**raf.read  readlen:", ""+readlen);
			
			// From here data is the framed message, 9 header bytes plus readlen; the next pass
			// reads into this array, and a full-chunk frame of 61449 bytes still holds another
			// full chunk.
			data = getDownLoadCode(data,readlen,offset);
			WriteLog.combineData("getDownLoadCode", "readlen:"+readlen+"  offset: "+offset);
			
			int nSendLen = sendCommData(data,data.length);	
			WriteLog.combineData("sendCommData  ", "nSendLen: "+nSendLen);
			// A short write only uses up budget; the acknowledgement is still awaited.
			if(nSendLen != data.length)
			{
				WriteLog.combineData("getDownLoadCode", "Len not equal!");
				i--;
			}
					
			if(!returnRead())
			{
				WriteLog.combineData(TAG, " 中途失败");
				i--;
			}
			else
			{
				// The offset moves only after an acknowledgement, and the failure budget is
				// restored.
				offset += readlen;
				WriteLog.combineData("i: "+i+"  !! offset: ", ""+offset);
				i = 10;
			}
			
			// Whole-number percent; offset 61440 of a 122880-byte file gives 50.
			nProcess = (offset*100)/filelen;
			WriteLog.combineData("******************* nProcess: ", ""+nProcess);
			setProcessReturn(recReturn, szFileFullPath,nProcess);
			
			// A counter of zero abandons the transfer, which is then reported for reconnection.
			if( i == 0 )
			{	
				flag = 0;
				break;
			}
		}
		try {
					raf.close();
		} catch (IOException e1) {
				e1.printStackTrace();
		}
		// flag is 0 only after the time limit or the failure budget stopped the loop.
		if(flag == 0)
		{
			setReConnectReturn(recReturn, szFileFullPath,nProcess);
			return false;
		}
		else
			return true;
	}
	/**
	 * Frame layout: LoadCode (2 bytes), LRC of the payload, 3-byte big-endian length, 3-byte
	 * big-endian offset, then nLen payload bytes, 9 + nLen in total. Example: nLen 61440 gives
	 * length bytes 00 F0 00. Values above 16777215 lose their high bits in the byte casts.
	 */
	public byte[] getDownLoadCode(byte[] chPack, int nLen, int noffset) {
		byte chLrc = getLRC(chPack, nLen);
		byte[] data2 = new byte[nLen];
		byte ch1 = (byte) (nLen / (256 * 256));
		byte ch2 = (byte) ((nLen / 256) % 256);
		byte ch3 = (byte) (nLen % 256);

		byte offon1 = (byte) (noffset / (256 * 256));
		byte offon2 = (byte) ((noffset / 256) % 256);
		byte offon3 = (byte) (noffset % 256);
		WriteLog.combineData("getDownLoadCode", " nLen:  "+nLen+" noffset: "+noffset);
		byte[] data = { chLrc, ch1, ch2, ch3, offon1, offon2, offon3 };
		System.arraycopy(chPack, 0, data2, 0, data2.length);
		byte[] downLoadMsg = new byte[data.length + LoadCode.length + data2.length];
		System.arraycopy(LoadCode, 0, downLoadMsg, 0, LoadCode.length);
		System.arraycopy(data, 0, downLoadMsg, LoadCode.length, data.length);
		System.arraycopy(data2, 0, downLoadMsg, LoadCode.length + data.length,
				data2.length);

		return downLoadMsg;
	}
	/**
	 * Body is typeCode followed by the path bytes, and the frame is EndCode, the LRC of the body,
	 * the body length in 3 big-endian bytes, then the body. A 20-byte path gives a 21-byte body,
	 * length bytes 00 00 15 and a 27-byte frame.
	 */
	public byte[] getEndLoadCode(String strLocalFile) {
	    byte[] endFile = strLocalFile.getBytes();
	    byte[] endCode = new byte[endFile.length + 1];
	    byte[] data4 = { (byte) typeCode };
	    System.arraycopy(data4, 0, endCode, 0, 1);
	    System.arraycopy(endFile, 0, endCode, 1, endFile.length);
	    int llen = endCode.length;
	    byte chLrc = getLRC(endCode, llen);
	    byte ch1 = (byte) (llen / (256 * 256));
	    byte ch2 = (byte) ((llen / 256) % 256);
	    byte ch3 = (byte) (llen % 256);
	    byte[] data3 = { chLrc, ch1, ch2, ch3 };
	    byte[] endFileMsg = new byte[data3.length + EndCode.length + endCode.length];
	    System.arraycopy(EndCode, 0, endFileMsg, 0, EndCode.length);
	    System.arraycopy(data3, 0, endFileMsg, EndCode.length, data3.length);
	    System.arraycopy(endCode, 0, endFileMsg, EndCode.length + data3.length, endCode.length);
	    
	    Log.i(TAG, " enddata is " + new String(ChangeDataClass.bytesToHexString(endFileMsg)));
	    return endFileMsg;
	}
	
	/**
	 * Joins the device-side paths of the first nNum files with "|" and no trailing separator;
	 * {"/a/x.dat", "/b/y.dat"} gives "/mnt/sdcard/CGB/x.dat|/mnt/sdcard/CGB/y.dat".
	 */
	private String PackUpdateFileName(String []szFilePath,int nNum)
	{
		String szReturn = new String();
		String szFile = new String();
		for(int i = 0; i < nNum; i++)
		{
			szFile = GetFileNameFormPath(szFilePath[i]);
			szReturn += "/mnt/sdcard/CGB/";
			szReturn += szFile.toString();
			if(i != nNum - 1)
				szReturn += "|";
		}
		return szReturn;
	}
	/**
	 * UpdateCodeNew, then the file list bytes, then one closing 0x03 byte.
	 */
	private byte[] getUpdaeCode(String szFile)
	{
		WriteLog.combineData("getUpdaeCode ", "szFile: "+szFile);
		byte[] szFileTail = szFile.getBytes();
		byte[] szSendData = new byte[UpdateCodeNew.length+szFileTail.length+1];
		byte[] bytEnd = new byte[1];
		bytEnd[0] = 0x03;
		
		System.arraycopy(UpdateCodeNew, 0, szSendData, 0, UpdateCodeNew.length);
		System.arraycopy(szFileTail, 0, szSendData, UpdateCodeNew.length, szFileTail.length);
		System.arraycopy(bytEnd, 0, szSendData, UpdateCodeNew.length+szFileTail.length, 1);
		Log.i(TAG, " getUpdaeCode is " + new String(ChangeDataClass.bytesToHexString(szSendData)));
	    return szSendData;
	}
	/**
	 * Waits up to 5000 ms for the reply; the read length is not checked, and only isSuccess
	 * decides.
	 */
	public boolean GetUpdateInstrStatus(String szFile)
	{
		byte[] szFileTail = getUpdaeCode(szFile);
		byte[] szFileTailGet = new byte[1024];
		int retLen = sendCommData(szFileTail,szFileTail.length);
		if(retLen != (szFileTail.length))
			return false;
		retLen = readCommData(szFileTailGet,5000);
		if (!isSuccess(3, szFileTailGet))
		  	return false;
		else
			return true;	
	}
	/**
	 * Counts entries up to the first null and writes the count to bFileNum[0]. Any counted entry
	 * that is missing on disk or does not end with ".dat" fails the whole list.
	 */
	private boolean JudgeFile(String []szFileName,int []bFileNum)
	{
		int i = 0;
		for(i = 0; i < szFileName.length; i++)
		{
			if(szFileName[i] == "")
			{
				return false;
			}
			// A null ends the list, so entries after it are ignored; {"a.dat", "b.dat", null}
			// counts 2.
			if(szFileName[i] == null)
				break;
			File filepad = new File(szFileName[i]);
			if(!filepad.exists())
			{
				WriteLog.combineData("CT_DownFiletoDev ", szFileName[i]+"文件不存在");
				return false;
			}	
			if(!szFileName[i].endsWith(".dat"))
			{
				WriteLog.combineData(" JudgeFile", "sFileName"+szFileName[i]+"  Error do not end with dat");
				return false;
			}
		}
		
		bFileNum[0] = i;
		return true;
	}
	
	/**
	 * The fourth findSignData buffer holds the MD5 text, as in getDeviceFileStatus. Its first 32
	 * characters must equal the local getBinMd5 result.
	 */
	private boolean CheckFileMd5(String szPadFileName,String szT5FileName)
	{
		byte[] szFileNameInterByte = StringUtil.StringToHexAscii(szT5FileName);
		byte[] szMd5First = new byte[1024];
		byte[] szMD5 = new byte[1024];
		int bFileFirst;
		WriteLog.combineData("CheckFileMd5", "szPadFileName:"+szPadFileName+" szT5FileName: "+szT5FileName);
		bFileFirst = DeviceFile.findSignData(szFileNameInterByte, 2000, szMD5, szMd5First);
		if (bFileFirst < 0) 
		{
			WriteLog.combineData("CheckFileMd5", "get Device File Md5 fail ");
			return false;
		}
		else
		{
			String localMD5 = "";
			localMD5 = DeviceFile.getBinMd5(szPadFileName, null, 0, 0);
			WriteLog.combineData("Financical: ", "MD5:  "+localMD5);
			WriteLog.combineData("Financical: ", "Native MD 5 :  "+StringUtil.bytesToHexString(szMd5First,szMd5First.length));
			if(localMD5.equals(StringUtil.ByteToString(szMd5First).substring(0, 32)))
			{
				WriteLog.combineData("Financical: ", "!!!!! MD 5  SUCC !!!");
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	/**
	 * Returns the text after the last '/', so "/sdcard/a.dat" gives "a.dat". A path with no '/'
	 * makes substring(-1) throw, and null is returned.
	 */
	private String GetFileNameFormPath(String szFileName)
	{
		String szFileString;
		if(szFileName == null)
		{
			return null;
		}
		try
		{
			szFileString = szFileName.substring(szFileName.lastIndexOf("/"));
			szFileString = szFileString.substring(1);
			WriteLog.combineData("GetFileNameFormPath ", "szFileString:"+szFileString);
			return szFileString;
		}
		catch(Exception e)
		{
			
		}
		return null;
	}
	@SuppressLint("SdCardPath")
	@Override
	public Object getTestData(Object data)
	{
		return null;
	}
	/**
	 * Entry point for a batch download; each outcome is reported through recReturn rather than
	 * returned.
	 */
	@SuppressLint("SdCardPath")
	public void  CT_DownFiletoDev(String []szFileName,CilpRetrunListener recReturn)
	{
		int []bFileNum = new int[2];
		bFileNum[0] = 0;
		byte[]szMD5 = new byte[1024];
		boolean bConvert = JudgeFile(szFileName,bFileNum);
		if(!bConvert)
		{
			setFailReturn(recReturn, "PAD 上存储文件格式有误");
			return;
		}
		
		if(bFileNum[0] == 0)
		{
			setFailReturn(recReturn, "PAD 上存储文件格式有误");
			return;
		}
		
		int i = 0;
		int nRetSize = 0,nPosition = 0;
		int nExitNum = 0;
		String szFileTopath = new String();
		WriteLog.combineData("File Number ", " nFileNum: "+bFileNum[0]);
		try
		{
			for (i = 0; i < bFileNum[0]; i++)
			{
				nRetSize = 0;
				nPosition = 0;
				WriteLog.combineData(szFileName[i], " I==> "+i);
				// Leaves any earlier download mode before querying the device's copy of this file.
				exitDownMode();
				szFileTopath = GetFileNameFormPath(szFileName[i]);
				if(szFileTopath == null)
				{
					setFailReturn(recReturn, "PAD 上存储文件格式有误 ");
					return;
				}
				
				nRetSize = getDeviceFileStatus(szFileName[i],szFileTopath,szMD5);
				WriteLog.combineData("getDeviceFileStatus ", "nRet : "+nRetSize);
				// Any negative status restarts from byte 0; a positive one resumes at the device
				// length.
				if(nRetSize < 0)
					nPosition = 0;
				else if(nRetSize > 0)
					nPosition = nRetSize;

				// A file already complete and matching is skipped, counted in nExitNum.
				if( nRetSize == 0 )
				{
					nExitNum++;
					WriteLog.combineData("Have Exit File Num ", ""+nExitNum);
					continue;
				}
				
				boolean bRet = changeMode();
				if(!bRet)
				{
					setFailReturn(recReturn, "切换大数据下载模式 失败 ");
					exitDownMode();
					return;
				}
				
				// ct_downFile returns nonzero only when the name or start command fails; chunk or
				// end failures are reported to the listener and left to the MD5 check below.
				if( 0 != ct_downFile(nPosition,szFileName[i],szFileTopath,recReturn))
				{
					setFailReturn(recReturn, "对比文件失败 ");
					exitDownMode();
					return;
				}
				
				if(!CheckFileMd5(szFileName[i],"/mnt/sdcard/CGB/"+szFileTopath))
				{
					setFailReturn(recReturn, "文件下载失败");
					exitDownMode();
					return;
				}
				
			}
		}
		catch(Exception e)
		{
			
		}
		// i equals the count only when the loop ran to the end without an exception; the batch
		// also counts as done when every file was already present.
		boolean bDone = (i == bFileNum[0]);
		if(bFileNum[0] == nExitNum)
			bDone = true;
		if(bDone)
		{
			String szFile = new String();
			// The update command lists every file's device path, including the skipped ones.
			boolean bRet = GetUpdateInstrStatus(PackUpdateFileName(szFileName,bFileNum[0]));
			if(bRet)
			{
				setSuccReturn(recReturn, "下载文件成功");
				return;
			}
			else
			{
				setFailReturn(recReturn, "启动升级文件失败");
				return;
			}
			
		}
		else
		{
			setFailReturn(recReturn, "下载文件异常，请重新下载");
			return;
		}
	}
	/**
	 * Runs the name, start, data and end steps in that order. After a failed data transfer it
	 * calls setResendReturn and still sends the end frame. A failed end frame is reported but 0 is
	 * still returned.
	 */
	private int ct_downFile(int nStartPoint,String szFileFullPath,String fileName,CilpRetrunListener recReturn)
	{
		WriteLog.combineData("ct_downFile  ", "Start fileName "+fileName);
		boolean bRet = false;
		bRet = sendFileNameToDevice(fileName);
		if (!bRet){
			setFailReturn(recReturn, "下载文件失败，请重新尝试");
			return -1;
		}
		bRet = startDownFile();
		if (bRet == false){
			setFailReturn(recReturn, "启动下载指令失败");
			return -1;
		}
		bRet = DownFile(nStartPoint,szFileFullPath,recReturn);
		if (false == bRet){
			setResendReturn(recReturn, szFileFullPath);
		}
		bRet = EndFileDown("/mnt/sdcard/CGB/"+fileName);
		if (bRet == false){
			setFailReturn(recReturn, "结束下载指令失败");		
		}
		return 0;
	}

	/**
	 * Fills [type "1", version of at most 6 characters, "ST" plus the last 5 serial characters,
	 * sid of at least 13 characters, "1" when JudgeUpdateCondition holds, otherwise null]. Serial
	 * "ABC1234567" gives "ST34567". A missing key, a bad length, or a power value that does not
	 * parse or lies outside 0 to 100 returns null.
	 */
	public String[] CT_DeviceInfo() 
	{
		String strSn = null;
		String strVersion = null;
		String strSid = null;
		int power = 0;
		String deviceType = "1";
		String serNum = null;
		String[] ret = new String[5];

		WriteLog.combineData("CT_DeviceInfo ", "Start ");
		JSONObject recvObj = (JSONObject) new DeviceInfo().CT_getDeviceInfo(10);// 从设备得到相关信息
		if (recvObj == null) 
		{
			WriteLog.combineData("CT_DeviceInfo ", "Instr Recv Fail  ");
			return null;
		}
		else {
			Log.e("Financical: ", "recvObj=" + recvObj.toString());
			try {
				ret[0] = deviceType;
				strVersion = new String(recvObj.getString("DeviceVersion"));
				WriteLog.combineData("strVersion", strVersion);
				if (strVersion.length() > 6) 
				{
					return null;
				}
				WriteLog.combineData("strVersion", strVersion.lastIndexOf(".") + "");
				ret[1] = strVersion;

				strSn = new String(recvObj.getString("SerialNumber"));
				WriteLog.combineData("strSn", strSn);
				int p = strSn.length();
				if (p < 5) {
					return null;
				}
				serNum = strSn.substring(p - 5, p);
				serNum = "ST" + serNum;
				WriteLog.combineData("strSn", "serNum" + serNum);

				ret[2] = serNum;
				strSid = new String(recvObj.getString("DeviceSid"));
				WriteLog.combineData("StrSid", strSid);
				if (strSid.length() < 13) 
				{
					WriteLog.combineData("StrSid", "Len error ");
					return null;
				}
				ret[3] = strSid;

				try {
					power = Integer.parseInt(new String(recvObj.getString("Power")));
				} catch (Exception e) {
					return null; 
				}
				if (power < 0 || power > 100) 
				{
					return null;
				}

				if (JudgeUpdateCondition(power)) 
				{
					ret[4] = deviceType;
				}
				return ret;
			} catch (JSONException e) {
				return null;
			}
		}
	}
	/**
	 * The threshold is inclusive: 50 passes, 49 does not.
	 */
	private boolean JudgeUpdateCondition(int power) {
		return power >= 50;
	}
	
}
