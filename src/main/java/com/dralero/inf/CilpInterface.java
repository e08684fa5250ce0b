/*
 * Turns app requests for IC and magnetic-stripe cards, ID cards, fingerprints, the PIN pad, the
 * signature pad, social-security cards, device info, firmware update and Bluetooth state into work
 * on a background thread, with results sent back as JSONObject callbacks. A task entry method
 * checks its listener and the busy flag, saves its arguments into static data holders such as
 * icdata or pindata, stores the listener and calls start. start launches a GetInfoThread, which
 * makes sure the link is up through CommService and bluetooth and then switches on the task code
 * to a private ct_ method. That method calls the driver, reads the String[] it returns and calls
 * onSucceed or onFailure. Two flags keep tasks from overlapping: the per-instance isWorking, and
 * the static nWorkNum, which SetWorkFlag sets only when no task holds it; cancel tasks instead use
 * tFunc_CheckWorkNum to confirm their paired task is running.
 */
package com.dralero.inf;

import android.content.Context;
import android.util.Log;

import com.dralero.device.CommService;
import com.dralero.device.DeviceInfo.DeviceInfo;
import com.dralero.device.bluetooth.Bluetooth;
import com.dralero.financial.FinancialBase;
import com.dralero.finger.tiancheng.TcFpDevDriver;
import com.dralero.finger.zhongzheng.ZzpDevDriver;
import com.dralero.iccard.IcCard;
import com.dralero.iccard.IcCardInstr;
import com.dralero.iccard.SSCard;
import com.dralero.idcard.Idcard;
import com.dralero.pin.Pin;
import com.dralero.rdcard.Rdcard;
import com.dralero.sign.Sign;
import com.dralero.updatefile.UpdateFile;
import com.dralero.util.StringUtil;
import com.dralero.util.WriteLog;
import com.dralero.util.financial.DevInfoData;
import com.dralero.util.financial.FinancialServer;
import com.dralero.util.financial.FingerData;
import com.dralero.util.financial.ICCardData;
import com.dralero.util.financial.IDCardData;
import com.dralero.util.financial.MsgCardData;
import com.dralero.util.financial.PinData;
import com.dralero.util.financial.SignData;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类作为APP业务层的统一入口
 */
public class CilpInterface {

	// 软件标识
	private String tag = "CilpInterface";

	// 全局变量
	private CilpRetrunListener listener = null;
	/**
	 * Status strings used two ways: element 0 of every driver result array is compared with them,
	 * and the same values go into the "status" key of every JSON result, so "0" means failure and
	 * "1" means success on both sides.
	 */
	private String sError = "0";
	private String sRight = "1";
	/**
	 * Busy flag for this instance. Each ct_ method sets it to true on entry and false on its exit
	 * paths. While it is true, the non-cancel entry methods return without a callback.
	 */
	private boolean isWorking = false;

	// 通信
	private static boolean isconnect = false;
	// 应用场景
	public static int style = 0;
	/**
	 * Static so the worker thread can pass it to connectBluetooth when it has to reconnect. Each
	 * constructor call replaces it, so the most recently built instance's context is the one used.
	 */
	private static Context context = null;

	// 全局线程
	private GetInfoThread getInfoThread = null;

	// 无运行
	public static final int NO_RUN = 0x00;

	// IC
	public static final int IC_INFO = 0x01;
	/**
	 * Task codes are passed to start, matched in GetInfoThread.run and stored in nWorkNum while a
	 * task holds it. A cancel code is paired with the task it stops: IC_CANCEL with IC_INFO,
	 * MSG_CANCEL with MSG_INFO, PIN_CANCLE with PIN_GETPWD and SIGN_CANCEL with SIGN_INFO.
	 */
	public static final int IC_CANCEL = 0x02;
	public static final int IC_CHECKARPC = 0x03;
	public static final int IC_WITESCRIPT = 0x04;

	// 磁条卡
	public static final int MSG_INFO = 0x05;
	/**
	 * Cancel code for magnetic-stripe reading; tFunc_CheckWorkNum accepts it only while MSG_INFO
	 * holds nWorkNum.
	 */
	public static final int MSG_CANCEL = 0x06;

	// 身份证
	public static final int ID_INFO = 0x07;

	// 指纹
	public static final int FINGER_RG = 0x08;
	/**
	 * All fingerprint codes go through currentfinger.getTestData and differ only in the
	 * fingerdata.style they set: 1 for FINGER_RG, 2 for FINGER_CODE, 3 for FINGER_DEV and
	 * FINGER_COM, 4 for FINGER_MATH.
	 */
	public static final int FINGER_CODE = 0x09;
	public static final int FINGER_MATH = 0x0A;
	public static final int FINGER_DEV = 0x0B;
	public static final int FINGER_COM = 0x0C;

	// 密码键盘
	public static final int PIN_PUTMKEY = 0x0D;
	/**
	 * PIN pad codes. Only PIN_GETPWD can be stopped by PIN_CANCLE; key loading and MAC generation
	 * have no cancel path.
	 */
	public static final int PIN_PUTWKEY = 0x0E;
	public static final int PIN_PUTAKEY = 0x0F;
	public static final int PIN_GETPWD = 0x10;
	public static final int PIN_CANCLE = 0x11;
	public static final int PIN_GETMAC = 0x12;

	// 签名板
	public static final int SIGN_INFO = 0x13;
	/**
	 * Cancel code for signature capture; it succeeds only while SIGN_INFO holds nWorkNum.
	 */
	public static final int SIGN_CANCEL = 0x14;

	// 设备信息
	public static final int DEV_GETSN = 0x15;
	/**
	 * The case for CONNECL_BLUETOOTH in run is empty, so starting it only runs the connection
	 * check at the top of run. CANCEL_BLUETOOTH and GET_BLUETOOTH_STATUS are started by
	 * cancelBluetooth and getBlueConnectStatus(int, listener).
	 */
	public static final int CONNECL_BLUETOOTH = 0x16;
	public static final int CANCEL_BLUETOOTH = 0x17;
	public static final int GET_BLUETOOTH_STATUS = 0x18;

	// 社保卡
	public static final int SBC_MODIFYPWD = 0x19;
	/**
	 * Social-security card codes. They all read their inputs from icdata, so they share that
	 * holder with the IC card tasks.
	 */
	public static final int SBC_INFO = 0x1A;
	public static final int SBC_VERIFY = 0x1B;
	public static final int SBC_CARDNUM = 0x1C;
	public static final int SBC_WIRTEPWD = 0x1D;
	public static final int SBC_RESETPWD = 0x1E;
	public static final int SBC_CARDRANDOM = 0x1F;

	// 升级
	public static final int DEV_INFO = 0x20;
	/**
	 * Device-information and firmware-update codes, started by GetDeviceInfo and UpdateData.
	 */
	public static final int DEV_UPDATE = 0x21;

	// 指纹
	private final int FINGER_ZZ = 1;
	/**
	 * Vendor selectors accepted by setFingerType and tFunc_SetFinger to switch currentfinger
	 * between the two fingerprint drivers.
	 */
	private final int FINGER_TC = 2;

	// / 字符串分隔符
	protected static final String split = "@";

	// 全局数据实例
	public static Object data = null;
	/**
	 * Static holders shared by every instance. An entry method writes them on the caller thread
	 * and the worker reads them later, so the values last until the next entry call that writes
	 * the same holder. icdata serves both the IC and the social-security tasks.
	 */
	private static PinData pindata = new PinData();
	private static FingerData fingerdata = new FingerData();
	private static ICCardData icdata = new ICCardData();
	private static IDCardData iddata = new IDCardData();
	private static MsgCardData msgdata = new MsgCardData();
	private static SignData signdata = new SignData();
	private static DevInfoData devdata = new DevInfoData();

	// 全局变量
	private final int RET_SUCC = 0;
	/**
	 * Return codes of SetWorkFlag and tFunc_CheckWorkNum. Callers compare only against RET_SUCC,
	 * so the two failure values are handled the same way.
	 */
	private final int MOD_NON_CONDITION = -1; /* 不满足修改任务个数条件 */
	private final int MOD_OTHER_RUN = 2; /* 不满足修改任务个数条件 */
	/**
	 * Task code currently holding the device, or NO_RUN when idle. It is static, so all instances
	 * share one slot. It is read and written inside synchronized(this) in SetWorkFlag and
	 * GetWorkFlag.
	 */
	private static int nWorkNum = 0;
	/**
	 * Chooses between the IcCardInstr App_ methods (true) and the IcCard methods (false) for every
	 * IC operation. This class never assigns it after initialisation, so the IcCardInstr path is
	 * the one taken.
	 */
	private static boolean icInstrFlag = true;

	private static final String REQUEST_FINGER_C0M_ERROR = "-1"; /* 获取指纹厂商错误 */

	// 金融接口
	FinancialServer financialServer;

	// 设备操作
	private IcCard iccard;
	/**
	 * One driver object per device family, created once in the constructor and reused by every
	 * task of this instance.
	 */
	private IcCardInstr iccardInstr;
	private Idcard IDcard;
	private Pin pin;
	private Rdcard msgcard;
	private Sign sign;
	private TcFpDevDriver tcfinger;
	private ZzpDevDriver zzfinger;
	private DeviceInfo devInfo;
	private Bluetooth bluetooth;
	private SSCard SBCard;
	private UpdateFile updateFile;
	// 指纹
	private FinancialBase currentfinger;

	/**
	 * Builds every driver up front so the ct_ methods can use them without null checks, and stores
	 * the context statically for reconnection.
	 */
	public CilpInterface(Context context) {
		iccard = new IcCard();
		iccardInstr = new IcCardInstr();
		IDcard = new Idcard();
		pin = new Pin();
		msgcard = new Rdcard();
		sign = new Sign();
		tcfinger = new TcFpDevDriver();
		zzfinger = new ZzpDevDriver();
		devInfo = new DeviceInfo();
		bluetooth = new Bluetooth();
		SBCard = new SSCard();
		updateFile = new UpdateFile();
		// The TC fingerprint driver is the default until setFingerType or tFunc_SetFinger chooses
		// otherwise.
		currentfinger = tcfinger;
		// Sets CommService's static type before any connection is opened by this class.
		CommService.type = 1;
		// Written through the class name because the field is static; this makes the context
		// visible to GetInfoThread.
		CilpInterface.context = context;
	}

	// ///////////////////////////////////业务层接口////////////////////////////////////
	/**
	 * 任务失败时由本方法统一返回错误信息
	 * 
	 * @param listener
	 *            返回数据回调函数
	 * @param MSG
	 *            错误信息
	 */
	public void setFailReturn(CilpRetrunListener listener, String MSG) {
		// Builds {"status":"0","MSG":MSG} and sends it to onFailure. If a put throws
		// JSONException, the stack trace is printed and the listener is not called.
		try {
			JSONObject failobj = new JSONObject();
			failobj.put("status", sError);
			failobj.put("MSG", MSG);
			listener.onFailure(failobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改接口的正在执行标记 isWorking
	 * 
	 * @param isWorking
	 */
	public void SetWorking(Boolean isWorking) {
		// Assigns the instance busy flag that the task entry methods test before starting a
		// worker.
		Lock lock = new ReentrantLock();
		lock.lock();
		try {
			this.isWorking = isWorking;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 获取接口的正在执行标记 isWorking
	 */
	public boolean GetWorking() {

		// True from the moment a ct_ method starts until it clears the flag on exit.
		return isWorking;
	}

	/**
	 * 设置具体任务执行标识
	 * 
	 * @param nNum
	 *            任务编号
	 * @return Success 0 Fail -1
	 */
	public int SetWorkFlag(int nNum) {
		// Claims or releases nWorkNum. Example: with nWorkNum 0, SetWorkFlag(IC_INFO) stores 1 and
		// returns 0. A following SetWorkFlag(ID_INFO) returns -1 and leaves 1 in place.
		// SetWorkFlag(NO_RUN) stores 0, clears isWorking and returns 0.
		synchronized (this) {
			WriteLog.combineData("SetworkFlag", "nWorkNum+" + nWorkNum + "nNum:"
					+ nNum);
			// Releasing also clears isWorking, so a later entry call is no longer turned away by
			// the busy check.
			if (nNum == NO_RUN) {
				nWorkNum = nNum;
				WriteLog.combineData("SetworkFlag", "isWorking+" + isWorking);
				// 任务退出，释放接口的正在执行标记
				isWorking = false;
				return RET_SUCC;
			} else {
				// A code can be claimed only from the idle state. A non-zero code, even the one
				// already held, is refused with MOD_NON_CONDITION.
				if (nWorkNum == NO_RUN) {
					nWorkNum = nNum;
					return RET_SUCC;
				}
				return MOD_NON_CONDITION;
			}
		}
	}

	/**
	 * 检测具体任务执行标识
	 * 
	 * @return int
	 */
	public int GetWorkFlag() {
		// Synchronized read, so the worker sees the value last written under the same monitor.
		synchronized (this) {
			return nWorkNum;
		}
	}

	/**
	 * 检测具体任务执行标识 如果正在执行当前中断任务，则需要返回约定好的错误信息
	 * 
	 * @param nCurrectRun
	 *            当前任务编号
	 * @param resultObj
	 *            success error msg
	 * @return int
	 */
	public int tFunc_CheckWorkNum(int nCurrectRun, JSONObject resultObj,
			CilpRetrunListener listener) {
		// With no result object it cannot report anything, so it returns MOD_NON_CONDITION without
		// calling the listener.
		if (resultObj == null)
			return MOD_NON_CONDITION;

		WriteLog.combineData(tag, "tFunc_CheckWorkNum nCurrectRun "
				+ nCurrectRun);

		int nMapNum = 0;
		String StrError = "";

		// 取消任务对应的被取消任务
		if (nCurrectRun == IC_CANCEL) {
			nMapNum = IC_INFO;
			StrError = "IC卡读取信息没有启动";
		} else if (nCurrectRun == MSG_CANCEL) {
			nMapNum = MSG_INFO;
			StrError = "磁条卡没有启动";
		}

		else if (nCurrectRun == SIGN_CANCEL) {
			nMapNum = SIGN_INFO;
			StrError = "电子签名没有启动";
		} else if (nCurrectRun == PIN_CANCLE) {
			nMapNum = PIN_GETPWD;
			StrError = "密码键盘没有启动";
		} else {
			WriteLog.combineData(tag, "tFunc_CheckWorkNum error ");
			try {
				resultObj.put("status", sError);
				resultObj.put("MSG", "参数错");
			} catch (JSONException e) {
				e.printStackTrace();
				SetWorkFlag(NO_RUN);
				isWorking = false;
				return MOD_NON_CONDITION;
			}
			listener.onFailure(resultObj);
			SetWorkFlag(NO_RUN);
			isWorking = false;
			return MOD_NON_CONDITION;
		}

		// The decision below depends only on this snapshot of nWorkNum; it is not re-read before
		// the caller proceeds.
		int nFirstRunNum = GetWorkFlag();
		WriteLog.combineData(tag, "tFunc_CheckWorkNum nFirstRunNum "
				+ nFirstRunNum + "nMapNum" + nMapNum);

		// The held code equals the cancel code itself, meaning a cancel of this kind already holds
		// the flag. The request is refused and the flag released.
		if (nFirstRunNum == nCurrectRun) /*
										 * 运行的业务与要停止的业务相同表明业务已经执行多次了，直接返回
										 */
		{
			try {
				WriteLog.combineData(tag, " run mult times");
				resultObj.put("status", sError);
				resultObj.put("MSG", "已经执行取消操作");
			} catch (JSONException e) {
				e.printStackTrace();
				SetWorkFlag(NO_RUN);
				isWorking = false;
				return MOD_OTHER_RUN;
			}
			listener.onFailure(resultObj);
			SetWorkFlag(NO_RUN);
			isWorking = false;
			return MOD_OTHER_RUN;
		} else if (nFirstRunNum > NO_RUN /* 其他任务正在执行 */
				&& nFirstRunNum != nMapNum) {
			try {
				WriteLog.combineData(tag, "nFirstRunNum != nMapNum ");
				resultObj.put("status", sError);
				resultObj.put("MSG", "其它功能正在运行");
			} catch (JSONException e) {
				e.printStackTrace();
				SetWorkFlag(NO_RUN);
				isWorking = false;
				return MOD_OTHER_RUN;
			}
			listener.onFailure(resultObj);
			SetWorkFlag(NO_RUN);
			isWorking = false;
			return MOD_OTHER_RUN;
		} else if (nFirstRunNum == NO_RUN) {
			try {
				WriteLog.combineData(tag, "nFirstRunNum  == 0 ");
				resultObj.put("status", sError);
				resultObj.put("MSG", StrError);
			} catch (JSONException e) {
				e.printStackTrace();
				isWorking = false;
				return MOD_OTHER_RUN;
			}
			listener.onFailure(resultObj);
			isWorking = false;
			return MOD_OTHER_RUN;
		} else
			return RET_SUCC;
	}

	/**
	 * 设置兼容指纹
	 * 
	 **/
	public void setFingerType(int companyType) {
		// Values other than FINGER_ZZ and FINGER_TC leave currentfinger unchanged, unlike
		// tFunc_SetFinger, which treats them as ZZ.
		if (companyType == FINGER_ZZ)
			currentfinger = zzfinger;
		else if (companyType == FINGER_TC)
			currentfinger = tcfinger;
	}

	/**
	 * 取消操作
	 */
	private void cancleOperate() {
		// Called from run right after a cancel task. With no recorded worker it just clears
		// isWorking.
		if (getInfoThread == null) {
			isWorking = false;
			return;
		}
		// getInfoThread holds the most recently started worker, which at this point is normally
		// the thread running this code. An alive thread is interrupted, which only sets its
		// interrupt status, and the reference is dropped in both branches.
		if (getInfoThread.isAlive()) {
			getInfoThread.interrupt();
			getInfoThread = null;
		} else
			getInfoThread = null;
		isWorking = false;

	}

	/**
	 * 获取蓝牙连接状态，之后关闭设备
	 * 
	 */
	public void getBlueConnectStatus(int time, CilpRetrunListener listener) {

		// Without a listener the worker could not report, so the request is dropped after logging.
		if (listener == null) {
			WriteLog.combineData("getBlueConnectStatus", "wrong param");
			return;
		}
		if (isWorking) {
			WriteLog.combineData("getBlueConnectStatus", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		this.listener = listener;
		// Values above 1000 are treated as milliseconds and turned into seconds, for example 5000
		// becomes 5. ntime is not passed to the task.
		if (time > 1000)
			time = time / 1000;
		int ntime = time;
		// Starts the status task on the worker, then blocks the calling thread for one second
		// before closing the device through CommService. ct_Bluetooth_Status only returns its code
		// to run, which does not pass it on to the listener.
		start(GET_BLUETOOTH_STATUS);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		CommService.getInstance().closeDevice();

	}

	/**
	 * 断开蓝牙
	 * 
	 */
	public void cancelBluetooth(int time, CilpRetrunListener listener) {

		// Same guards as the other entry methods; the disconnect itself runs on the worker via
		// ct_Bluetooth_Cancel.
		if (listener == null) {
			WriteLog.combineData("CancelBluetooth", "wrong param");
			return;
		}
		if (isWorking) {
			WriteLog.combineData("CancelBluetooth", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		this.listener = listener;
		// The worker calls bluetooth.CancelConnect. This thread then waits one second and closes
		// the CommService device.
		start(CANCEL_BLUETOOTH);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		CommService.getInstance().closeDevice();

	}

	/*
	 * 函数功能：获取蓝牙连接状态 返回值： 0 -- 状态为0 3 -- 其他状态
	 */
	public int getBlueConnectStatus(Context con) {

		// Synchronous check on the calling thread; it does not touch the busy flags.
		WriteLog.combineData(tag, "getBlueToothStatus  Start");

		int status = CommService.getInstance().getState();

		WriteLog.combineData(tag, "getState  status" + status);

		// State 0 maps to 0. Every other state maps to 3, and states other than -6 are also
		// logged. Example: getState() returning 5 logs "bluetooth first open" and returns 3.
		if (status != -6) {
			if (status == 0)
				return 0;
			WriteLog.combineData(tag, "bluetooth first open\n");
		}

		return 3;
	}

	/*
	 * 函数功能：建立蓝牙连接 返回值： 1 -- 断开后重新连接OK 0 -- 首次连接OK 3 -- 连接出错
	 */
	public int connectBluetooth(Context con) {

		// Synchronous connect, also used by GetInfoThread.run when the device handshake fails. The
		// return code is 0 for a first connection, 1 for a reconnection and 3 for any failure.
		WriteLog.combineData(tag, "connectBluetooth  Start");

		int status = CommService.getInstance().getState();

		WriteLog.combineData(tag, "getState  status" + status);

		// State 0 is treated as an existing connection: it is closed first and then reopened. A
		// full success here returns 1 instead of 0.
		if (status == 0) {

			Log.i(tag, " connectBluetooth  close connect");
			CommService.getInstance().closeDevice();
			boolean isOpen = CommService.getInstance().openDevice(con, "");
			WriteLog.combineData(tag, "===> openDevice  isOpen" + isOpen);
			if (isOpen) {
				boolean isConnect = CommService.getInstance().connectDevice();
				if (isConnect) {
					Log.i(tag, " connectBluetooth   connect  again!!");
					// After the link is up, ConnectT5Device decides the outcome, so an open
					// transport whose handshake fails still returns 3.
					if (bluetooth.ConnectT5Device())
						return 1;
					else
						return 3;
				} else

					return 3;
			} else
				return 3;
		}

		/* 第一次连接，不需要关闭 直接初始化 */

		WriteLog.combineData(tag, "bluetooth first open\n");
		// Fresh open with an empty second argument, then connect, then the device handshake. Each
		// step must succeed for 0 to be returned.
		boolean isOpen = CommService.getInstance().openDevice(con, "");
		WriteLog.combineData(tag, "===> openDevice  isOpen" + isOpen);
		if (isOpen) {
			boolean isConnect = CommService.getInstance().connectDevice();
			WriteLog.combineData(tag, "===> connectDevice  isConnect"
					+ isconnect);

			if (isConnect) {
				WriteLog
						.combineData(tag, "====> bluetooth can  connect!!!");
				if (bluetooth.ConnectT5Device()) {
					Log.i(tag, "first Open T5 dev succ!!");
					return 0;
				} else {
					Log.i(tag, "Open T5 dev fail!!");
					return 3;
				}

			} else {
				WriteLog.combineData(tag,
						"====> bluetooth can not connect");

				return 3;
			}
		} else
			return 3;
	}

	/**
	 * 启动运行程序
	 * 
	 * @param param
	 *            任务编号
	 */
	private void start(int param) {
		// Without a listener no worker is started, and the only record is a log line.
		String str = "";

		if (listener == null) {
			str = "监听器没有注册";
			WriteLog.combineData(tag, str);
			return;
		} else
			WriteLog.combineData(tag, "start");

		// Replaces any earlier worker reference without checking it, so cancleOperate later sees
		// only the newest thread.
		getInfoThread = new GetInfoThread(param);
		getInfoThread.start();
	}

	/**
	 * 说明：读取IC卡数据的入口函数，由专门的操作线程执行
	 * 
	 * @param cardType
	 *            读卡标识
	 * @param transDate
	 *            交易日期
	 * @param transType
	 *            交易类型
	 * @param httpTimeout
	 *            超时时间，大于1000时按毫秒换算为秒
	 * @param listener
	 *            返回监听回调
	 */
	public void getICCardInfo(int cardType, String transDate,
			String transType, int httpTimeout, CilpRetrunListener listener) {
		// A null listener is only logged; no callback can be made.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("getICCardInfo", str);
			return;
		}
		// While another task on this instance is running, the call is ignored without a callback.
		if (isWorking) {
			WriteLog.combineData("getICCardInfo", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		// 业务处理

		if (httpTimeout > 1000) {
			httpTimeout = httpTimeout / 1000;
		}
		// 参数设置
		this.listener = listener;
		// cardStyle set here is also read later by ct_IC_CheckArpc and ct_IC_WriteScript, so those
		// tasks depend on this call having run first.
		icdata.timeOut = String.valueOf(httpTimeout);
		icdata.cardStyle = cardType;
		icdata.transType = transType;
		icdata.transDate = transDate;
		start(IC_INFO); // 数据由对应的操作线程自行获取

	}

	/**
	 * 说明：取消读取IC卡的入口函数，由专门的操作线程执行
	 * 
	 * @param httpTimeout
	 *            关闭等待时间
	 */
	public void cancelReadICCard(int httpTimeout, CilpRetrunListener listener) {
		// Has no isWorking check because it must be accepted while the read it cancels is still
		// running; it starts a second worker thread.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("cancelReadICCard", str);
			return;
		}
		if (httpTimeout > 1000) {
			httpTimeout = httpTimeout / 1000;
		}
		// 参数设置

		this.listener = listener;
		// Overwrites the timeout that the running read was given. The driver call of the read
		// already holds its copy of the value.
		icdata.timeOut = String.valueOf(httpTimeout);
		start(IC_CANCEL);
	}

	/**
	 * 功能描述:读刷卡数据的入口函数，由专门的操作线程执行
	 * 
	 * @param httpTimeout
	 *            单位毫秒
	 */

	public void getMSCardInfo(int httpTimeout, CilpRetrunListener listener) {
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("getMSCardInfo", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("getMSCardInfo", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		// 超时时间
		httpTimeout = httpTimeout / 1000;
		// 参数设置
		this.listener = listener;
		// The division here is unconditional, so a sub-second value becomes "0". For example 500 /
		// 1000 is 0, and 15000 becomes "15".
		msgdata.timeOut = String.valueOf(httpTimeout);
		start(MSG_INFO); // 数据由对应的操作线程自行获取

	}

	/**
	 * 功能描述： 取消读取磁条数据 输入： INT Timeout单位毫秒
	 */
	public void cancelReadCardInfo(int httpTimeout, CilpRetrunListener listener) {
		// Like the IC cancel, it skips the busy check so it can run beside an active stripe read.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("cancelReadCardInfo", str);
			return;
		}
		httpTimeout = httpTimeout / 1000;
		// 参数设置
		this.listener = listener;
		msgdata.timeOut = String.valueOf(httpTimeout);
		start(MSG_CANCEL);
	}

	/**
	 * 说明：ARPC校验的入口函数，由专门的操作线程执行 注意：该操作依赖于读卡操作的成功
	 * 
	 * @param tx_data
	 *            发卡行认证数据 ARPC
	 * @param httpTimeout
	 *            超时设置 单位毫秒
	 */
	public void checkArpc(String tx_data, int httpTimeout,
			CilpRetrunListener listener) {
		// The card style and transaction data sent to the driver are whatever icdata holds from
		// earlier calls; only the ARPC and the timeout are set here.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("checkArpc", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("checkArpc", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		httpTimeout = httpTimeout / 1000;
		// 参数设置
		this.listener = listener;
		icdata.strARPC = tx_data;
		icdata.timeOut = String.valueOf(httpTimeout);

		start(IC_CHECKARPC);

	}

	/**
	 * 校验后，写入脚本信息
	 * 
	 * @param tx_data
	 *            脚本数据
	 **/
	public void writeScript(int cardType, String tx_data, int httpTimeout,
			CilpRetrunListener listener) {
		// Only the script and timeout are stored. ct_IC_WriteScript sends icdata.cardStyle, the
		// value left by the last getICCardInfo.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("writeScript", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("writeScript", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		httpTimeout = httpTimeout / 1000;
		// 参数设置
		this.listener = listener;
		icdata.strScript = tx_data;
		icdata.timeOut = String.valueOf(httpTimeout);
		start(IC_WITESCRIPT);
	}

	/**
	 * 函数功能：获取身份证信息 单位：毫秒
	 */

	public void getIDcardInfo(int httpTimeout, CilpRetrunListener listener) {
		// iddata.path is not set by this method; the worker passes its current value to the ID
		// card driver together with the timeout.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("getIDcardInfo", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("getIDcardInfo", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		this.listener = listener;
		httpTimeout = httpTimeout / 1000;
		iddata.timeOut = String.valueOf(httpTimeout);
		start(ID_INFO);
	}

	/**
	 * 函数功能：录入指纹数据 单位：毫秒
	 */

	public void registerFinger(int httpTimeout, CilpRetrunListener listener) {
		// Fingerprint enrolment; the capture mode is chosen later by ct_Finger_Register setting
		// fingerdata.style to 1.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("registerFinger", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("registerFinger", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		this.listener = listener;
		httpTimeout = httpTimeout / 1000;
		fingerdata.timeOut = String.valueOf(httpTimeout);
		start(FINGER_RG);

	}

	/**
	 * 函数功能：获取指纹编码 单位：毫秒
	 */
	public void getFingerCode(int httpTimeout, CilpRetrunListener listener) {
		// Fingerprint capture; ct_Finger_GetCode uses style 2 on the same shared fingerdata.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("getFingerCode", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("getFingerCode", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		this.listener = listener;
		httpTimeout = httpTimeout / 1000;
		fingerdata.timeOut = String.valueOf(httpTimeout);
		start(FINGER_CODE);
	}

	/**
	 * 函数功能：指纹匹配 单位：毫秒
	 */
	public void fingerMatch(int httpTimeout, CilpRetrunListener listener) {
		// Fingerprint match; ct_Finger_Match uses style 4.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("fingerMatch", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("fingerMatch", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		this.listener = listener;
		httpTimeout = httpTimeout / 1000;
		fingerdata.timeOut = String.valueOf(httpTimeout);
		start(FINGER_MATH);
	}

	/**
	 * 函数功能：读取指纹设备信息 单位：毫秒
	 */
	public void readFingerDev(int httpTimeout, CilpRetrunListener listener) {
		// Device info read; ct_Finger_ReadDev uses style 3.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("readFingerDev", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("readFingerDev", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		this.listener = listener;
		httpTimeout = httpTimeout / 1000;
		fingerdata.timeOut = String.valueOf(httpTimeout);
		start(FINGER_DEV);
	}

	/**
	 * 函数功能：获取指纹厂商 单位：毫秒
	 */
	public void getFingerCom(int httpTimeout, CilpRetrunListener listener) {
		// Vendor query; ct_Finger_GetCom also uses style 3 but reads the vendor from the device
		// string.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("getFingerCom", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("getFingerCom", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		this.listener = listener;
		httpTimeout = httpTimeout / 1000;
		fingerdata.timeOut = String.valueOf(httpTimeout);
		start(FINGER_COM);
	}

	/**
	 * 函数功能：主密钥下装 单位：毫秒
	 * 
	 * @param MKeyIndex
	 *            下装的位置
	 * @param Mkey
	 *            主密钥密文
	 * @param MKCV
	 *            主密钥校验值
	 * @param httpTimeout
	 *            超时时间
	 */
	public void putZMkey(int MKeyIndex, String Mkey, String MKCV, int httpTimeout,
			CilpRetrunListener listener) {
		// Loads a master key: index, ciphertext and check value go into pindata for
		// ct_Pin_PutMkey.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("putZMkey", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("putZMkey", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		// Logs the index and the raw millisecond timeout, before the conversion to seconds.
		WriteLog.combineData("putZMkey", "inparam: flag= " + MKeyIndex
				+ "\n\r timeout=" + httpTimeout);
		httpTimeout = httpTimeout / 1000;
		this.listener = listener;
		// 初始化密码参数
		pindata.Mkey = Mkey;
		pindata.Mchk = MKCV;
		pindata.MkeyIndex = MKeyIndex;
		pindata.timeOut = String.valueOf(httpTimeout);
		start(PIN_PUTMKEY);

	}

	/**
	 * 函数功能：PIN 密钥下装 单位：毫秒
	 */
	public void putZPkey(String Wkey, String WKCV, int httpTimeout,
			CilpRetrunListener listener) {

		// Loads a PIN working key with its check value; log lines use the tag "putWkey".
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("putWkey", str);
			return;
		}

		if (isWorking) {
			WriteLog.combineData("putWkey", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}

		WriteLog.combineData("putZPkey", "inparam: timeout=" + httpTimeout);

		this.listener = listener;
		httpTimeout = httpTimeout / 1000;
		// 初始化密码参数
		pindata.Wkey = Wkey;
		pindata.Wchk = WKCV;
		pindata.timeOut = String.valueOf(httpTimeout);
		start(PIN_PUTWKEY);

	}

	/**
	 * 函数功能：Mac 密钥下装 单位：毫秒
	 */
	public void putZAkey(String MACKey, String MACChk, int httpTimeout, CilpRetrunListener listener) {

		// Loads a MAC key with its check value into pindata for ct_Pin_PutZAkey.
		if (listener == null) {
			String str = "wrong param ";
			WriteLog.combineData("putZAkey", str);
			return;
		}

		if (isWorking) {
			WriteLog.combineData("putZAkey", "isworking  "
					+ String.valueOf(isWorking));
			return;
		}

		WriteLog.combineData("putZAkey", "inparam");

		this.listener = listener;
		httpTimeout = httpTimeout / 1000;
		// 初始化密码参数
		pindata.MACkey = MACKey;
		pindata.MACchk = MACChk;
		pindata.timeOut = String.valueOf(httpTimeout);
		start(PIN_PUTAKEY);

	}

	/**
	 * 函数功能：获取密码 单位：毫秒
	 * 
	 * @param cardid
	 *            卡号
	 * @param g_Flag
	 *            功能标志
	 */

	public void getPwd(int g_Flag, String cardid, int httpTimeout,
			CilpRetrunListener listener) {

		// Stores the function flag and the account number that ct_Pin_GetPwd passes to the PIN pad
		// driver.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("getPwd", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("getPwd", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}

		WriteLog.combineData(tag, "inparam: timeout=" + httpTimeout);
		// 参数设置
		this.listener = listener;
		httpTimeout = httpTimeout / 1000;
		// 初始化密码参数
		pindata.timeOut = String.valueOf(httpTimeout);
		pindata.accout = cardid;
		pindata.g_Flag = g_Flag;
		start(PIN_GETPWD);

	}

	/**
	 * 函数功能：取消密码 单位：毫秒
	 */

	public void cancelPwd(int httpTimeout, CilpRetrunListener listener) {

		// No busy check, so it can run while getPwd waits for key entry; tFunc_CheckWorkNum later
		// requires PIN_GETPWD to be the held code.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("cancelPwd", str);
			return;
		}

		WriteLog.combineData("cancelPwd", "inparam: timeout=" + httpTimeout);
		// 参数设置
		this.listener = listener;
		httpTimeout = httpTimeout / 1000;
		// 初始化密码参数
		pindata.timeOut = String.valueOf(httpTimeout);
		start(PIN_CANCLE);
	}

	/**
	 * 函数功能：生成MAC值 单位：毫秒
	 * 
	 * @param Cond
	 *            计算MAC数据
	 * @param httpTimeout
	 *            超时时间
	 */

	public void genMac(String Cond, int httpTimeout, CilpRetrunListener listener) {
		// The MAC input is logged in full together with the raw timeout before being stored.
		String str = "";
		if (listener == null) {
			str = "wrong param";
			WriteLog.combineData("genMac", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("genMac", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		WriteLog.combineData("genMac", "inparam: data=" + Cond
				+ "\n\r timeOut=" + httpTimeout);
		this.listener = listener;
		httpTimeout = httpTimeout / 1000;
		pindata.macData = Cond;
		pindata.timeOut = String.valueOf(httpTimeout);
		start(PIN_GETMAC);

	}

	/**
	 * 函数功能：开启电子签名 单位：毫秒
	 */
	public void getESign(int httpTimeout, CilpRetrunListener listener) {
		// Starts signature capture; ct_Esign_Get returns the image and trace data.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("cancelPwd", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("cancelPwd", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		httpTimeout = httpTimeout / 1000;
		// 参数设置
		this.listener = listener;
		signdata.timeOut = String.valueOf(httpTimeout);
		start(SIGN_INFO);

	}

	/**
	 * 函数功能：取消电子签名 单位：毫秒
	 */
	public void cancelESign(int httpTimeout, CilpRetrunListener listener) {
		// Accepted during a capture because it has no busy check; the pairing with SIGN_INFO is
		// checked on the worker.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("cancelESign", str);
			return;
		}

		httpTimeout = httpTimeout / 1000;
		// 参数设置
		this.listener = listener;
		signdata.timeOut = String.valueOf(httpTimeout);
		start(SIGN_CANCEL);
	}

	/**
	 * 函数功能：获取设备序列号SN 单位：毫秒
	 * 
	 * @param httpTimeout
	 *            超时时间设置
	 */

	public void genSN(int httpTimeout, CilpRetrunListener listener) {
		// Requests the device serial number through devInfo.GetSerNum on the worker.
		String str = "";

		if (listener == null) {
			str = "wrong param";
			WriteLog.combineData("genSN", str);
			return;
		}

		if (isWorking) {
			WriteLog.combineData("genSN", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		// 参数设置
		httpTimeout = httpTimeout / 1000;
		this.listener = listener;
		devdata.timeOut = String.valueOf(httpTimeout);
		start(DEV_GETSN);

	}

	/**
	 * 函数功能：社保卡密码修改 单位：毫秒
	 * 
	 * @param oldpwd
	 *            旧密码
	 * @param newpwd
	 *            新密码
	 * @param samidtype
	 *            卡号
	 * @param timeout
	 *            超时时间
	 */

	public void modifyPwd(String oldpwd, String newpwd, String samidtype,
			int timeout, CilpRetrunListener listener) {
		// Old password, new password and card number are kept in icdata; the timeout is converted
		// inline, so 20000 becomes "20".
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("modifyPwd", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("modifyPwd", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		// 参数设置
		this.listener = listener;
		icdata.timeOut = String.valueOf((timeout / 1000));
		icdata.oldPwd = oldpwd;
		icdata.newPwd = newpwd;
		icdata.cardNum = samidtype;
		start(SBC_MODIFYPWD);

	}

	/**
	 * 函数功能：获取社保卡信息 单位：毫秒
	 * 
	 * @param timeout
	 *            超时时间
	 * @param listener
	 *            监听器
	 */

	public void getSBCardinfo(int timeout, CilpRetrunListener listener) {

		// Only the timeout is needed; ct_SBC_GetInfo reads sequence, random data and card number
		// from the result.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("getCardinfo", str);
			return;
		}

		if (isWorking) {
			WriteLog.combineData("getCardinfo", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		// 参数设置
		this.listener = listener;
		icdata.timeOut = String.valueOf((timeout / 1000));

		start(SBC_INFO);
	}
	/**
	 * 函数功能：获取社保卡随机数 单位：毫秒
	 * 
	 * @param timeout
	 *            超时时间
	 * @param listener
	 *            监听器
	 */

	public void getSBCardRandom(int timeout, CilpRetrunListener listener) {

		// Card random number request; the reply arrives in the "randomData" key.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("getCardinfo", str);
			return;
		}

		if (isWorking) {
			WriteLog.combineData("getCardinfo", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		// 参数设置
		this.listener = listener;
		icdata.timeOut = String.valueOf((timeout / 1000));

		start(SBC_CARDRANDOM);
	}
	
	/**
	 * 函数功能：社保卡认证 单位：毫秒
	 * 
	 * @param authenticationData
	 *            认证数据
	 * @param timeout
	 *            超时时间
	 * @param listener
	 *            监听器
	 */

	public void cardVerify(String authenticationData, int timeout,
			CilpRetrunListener listener) {
		// Authentication data goes into icdata.authenticationData for SSCard.CT_cardVerify.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("cardVerify", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("cardVerify", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}

		// 参数设置
		this.listener = listener;
		icdata.timeOut = String.valueOf((timeout / 1000));
		icdata.authenticationData = authenticationData;

		start(SBC_VERIFY);

	}

	/**
	 * 函数功能：读取社保卡号 单位：毫秒
	 * 
	 * @param timeout
	 *            超时时间
	 * @param listener
	 *            监听器
	 */

	public void getsocialCard(int timeout, CilpRetrunListener listener) {
		// Reads the social-security card number; the number arrives in the "MSG" key.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("getsocialCard", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("getsocialCard", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}

		// 参数设置
		this.listener = listener;
		icdata.timeOut = String.valueOf((timeout / 1000));

		start(SBC_CARDNUM);

	}

	/**
	 * 函数功能：写入密码 单位：毫秒
	 * 
	 * @param pwdData
	 *            密码数据
	 * @param timeout
	 *            超时时间
	 * @param listener
	 *            监听器
	 */

	public void writePwd(String pwdData, int timeout,
			CilpRetrunListener listener) {
		// Password data goes into icdata.pwdData, the same field resetPwd uses.
		if (listener == null) {
			String str = "wrong param";
			WriteLog.combineData("writePwd", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("writePwd", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		// 参数设置
		this.listener = listener;
		icdata.timeOut = String.valueOf((timeout / 1000));
		icdata.pwdData = pwdData;

		start(SBC_WIRTEPWD);
	}

	/**
	 * 函数功能：重置密码
	 * 
	 * @param cityflag
	 *            城市标志，取首字节
	 * @param pwdData
	 *            密码数据
	 * @param samidtype
	 *            卡号
	 * @param timeout
	 *            超时时间
	 * @param listener
	 *            监听器
	 **/

	public void resetPwd(String cityflag, String pwdData, String samidtype,
			int timeout, CilpRetrunListener listener) {

		// cityflag is checked here because its first byte is taken below.
		if (listener == null || cityflag == null) {
			String str = "wrong param";
			WriteLog.combineData("resetPwd", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("resetPwd", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}

		// 参数设置
		this.listener = listener;
		// Only the first byte of the platform-default encoding is kept. For example "31" yields
		// the byte for '3', which is 51. An empty string makes pt[0] throw on the calling thread.
		byte[] pt = cityflag.getBytes();
		icdata.cityflag = pt[0];
		icdata.timeOut = String.valueOf((timeout / 1000));
		icdata.pwdData = pwdData;
		icdata.cardNum = samidtype;
		start(SBC_RESETPWD);
	}

	/**
	 * 函数功能：获取设备信息
	 * 
	 * @param listener
	 *            监听器
	 */

	public void GetDeviceInfo(CilpRetrunListener listener) {
		// No parameters besides the listener; ct_getDeviceInfo fills version, SN, SID and update
		// flag.
		String str = "";
		if (listener == null) {
			str = "wrong param";
			WriteLog.combineData("GetDeviceInfo", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("GetDeviceInfo", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		// 参数设置
		this.listener = listener;
		start(DEV_INFO);

	}

	/**
	 * 函数功能：设备升级
	 * 
	 * @param fileData
	 *            升级文件名
	 * @param listener
	 *            监听器
	 */

	public void UpdateData(String[] fileData, CilpRetrunListener listener) {
		// Keeps the caller's array reference in devdata; it is read on the worker when the
		// download begins.
		String str = "";
		if (listener == null) {
			str = "wrong param";
			WriteLog.combineData("GetDeviceInfo", str);
			return;
		}
		if (isWorking) {
			WriteLog.combineData("GetDeviceInfo", "isworking:"
					+ String.valueOf(isWorking));
			return;
		}
		// 参数设置
		this.listener = listener;
		devdata.updateFileNemeStrings = fileData;
		start(DEV_UPDATE);

	}

	// ///////////////////////////////////业务处理层///////////////////////////////
	/**
	 * 功能描述：IC卡读卡实现函数，返回卡号、二磁道、55域及卡信息
	 */

	private void ct_IC_GetInfo(CilpRetrunListener listener) throws JSONException {
		// Sets isWorking before trying to claim nWorkNum, so a refused claim must clear it again,
		// as the branch below does.
		WriteLog.combineData(tag, "CT_getICCardInfo");

		isWorking = true;
		// 检查任务个数标记是否符合条件，如果不满足不能启动任务
		if (SetWorkFlag(IC_INFO) != RET_SUCC) {
			// Another code holds nWorkNum, so the read does not start.
			setFailReturn(listener, "其它功能正在运行");
			isWorking = false;
			return;
		}

		JSONObject resultObj = new JSONObject();

		WriteLog.combineData(tag, "cardStyle= " + icdata.cardStyle + "\r\n"
				+ "tag =" + icdata.tag + "\r\n" + " list= " + icdata.list
				+ "\r\n" + "timeOut=" + icdata.timeOut);

		String[] resultlist = null;

		// icInstrFlag picks the driver; only the IcCardInstr variant also receives the transaction
		// type and date.
		if (icInstrFlag == false)
			resultlist = iccard.getICCardInfo(icdata.cardStyle, icdata.tag,
					icdata.list, icdata.timeOut);
		else
			resultlist = iccardInstr.App_getICCardInfo(icdata.cardStyle,
					icdata.transType, icdata.transDate, icdata.tag,
					icdata.list, icdata.timeOut);

		Log.i(tag, "App_getICCardInfo  end");

		// The flag is released as soon as the driver returns, before the result is checked, so
		// every exit below leaves nWorkNum idle.
		SetWorkFlag(NO_RUN);
		// 取卡信息失败，则resultlist为空
		if (resultlist == null) {
			// A null array is reported as a read error.
			Log.i(tag, " App_getICCardInfo  cancel ret NULL ");
			setFailReturn(listener, "读取IC卡异常");
			isWorking = false;
			return;
		}
		// Element 0 "0" means failure and element 1 carries the driver's message, which is passed
		// on unchanged.
		if (resultlist[0].equals(sError)) {
			setFailReturn(listener, resultlist[1]);
			isWorking = false;
			return;
		}

		String icInfo = "";
		String icCardNo = "";
		String track2_IC = "";
		String F55ICCard = "";
		int copysize = resultlist.length;

		// Index layout is [2] info, [3] card number, [4] track 2, [5] field 55. Both [2] and [3]
		// need a length above 3. With a length of 4, info and card number are filled while
		// track2_IC and F55 stay empty.
		if (copysize > 3) {
			icInfo = new String(resultlist[2]);
		}

		if (copysize > 3) {
			icCardNo = new String(resultlist[3]);
		}

		if (copysize > 4) {
			track2_IC = new String(resultlist[4]);
		}
		if (copysize > 5) {
			F55ICCard = new String(resultlist[5]);
		}

		// Fields absent from the driver result are still sent as empty strings, so the listener
		// always sees all five keys.
		resultObj.put("status", sRight);
		resultObj.put("cardNo_IC", icCardNo);
		resultObj.put("track2_IC", track2_IC);
		resultObj.put("F55", F55ICCard);
		resultObj.put("info_IC", icInfo);
		WriteLog.combineData(tag, "resultObj keys=" + resultObj.names());
		listener.onSucceed(resultObj); // 成功操作，返回监听器

		isWorking = false;

		return;
	}

	/**
	 * 功能描述：取消读取IC卡数据
	 */
	private void ct_IC_Cancel(CilpRetrunListener listener) throws JSONException {
		WriteLog.combineData(tag, "CT_cancelReadICCard");
		isWorking = true;
		JSONObject resultObj = new JSONObject();
		// Proceeds only if IC_INFO holds nWorkNum. Otherwise the checker has already reported
		// failure and cleared isWorking.
		if (tFunc_CheckWorkNum(IC_CANCEL, resultObj, listener) != RET_SUCC) {
			return;
		}

		// SetWorkFlag claims only from NO_RUN, so while IC_INFO is held this leaves nWorkNum
		// unchanged.
		SetWorkFlag(IC_CANCEL);

		WriteLog.combineData(tag, "timeOut = " + icdata.timeOut);
		String[] list = null;

		// The cancel uses the same driver family as the read, chosen by icInstrFlag.
		if (icInstrFlag == false)
			list = iccard.cancelRead(icdata.timeOut);
		else
			list = iccardInstr.App_cancelRead(icdata.timeOut);

		// Releasing here also clears the claim made by the interrupted read.
		SetWorkFlag(NO_RUN);
		// Any failure is reported as a broken link ("通讯断开") rather than with the driver's own
		// text.
		if (list[0].equals(sError)) {
			resultObj.put("status", sError);
			resultObj.put("MSG", "取消失败--通讯断开");
			listener.onFailure(resultObj);
			isWorking = false;
			return;
		}

		resultObj.put("status", sRight);
		resultObj.put("MSG", "取消成功");
		listener.onSucceed(resultObj);
		isWorking = false;
	}

	/**
	 * 说明：读磁条数据，返回二、三磁道及卡号
	 */
	private void ct_MSCard_Info(CilpRetrunListener listener)
			throws JSONException {
		WriteLog.combineData(tag, "CT_getMSCardInfo");

		isWorking = true;
		// 检查任务个数标记是否符合条件，如果不满足不能启动任务
		if (SetWorkFlag(MSG_INFO) != RET_SUCC) {
			setFailReturn(listener, "其它功能正在运行");
			isWorking = false;
			return;
		}
		JSONObject resultObj = new JSONObject();
		String cardid = "";
		String msCard_Track2 = "";
		String msCard_Track3 = "";

		WriteLog.combineData(tag, "timeOut = " + msgdata.timeOut);
		String[] list = null;
		// Blocks on the stripe reader until a card is swiped or the timeout in seconds expires.
		list = msgcard.getBookAcct(msgdata.timeOut);
		// Released before inspecting the result so that every exit leaves nWorkNum idle.
		SetWorkFlag(NO_RUN);

		// 操作失败
		if (list == null) {
			// A null result returns without calling the listener.
			isWorking = false;
			return;
		}
		// Element 0 "0" means failure and element 1 is the message; otherwise [1] is track 2 and
		// [2] is track 3.
		if (list[0].equals(sError)) {
			setFailReturn(listener, list[1]);
			isWorking = false;
			return;
		}

		// The first three characters of each track entry are dropped before use; for example a
		// 40-character entry becomes 37 characters.
		msCard_Track2 = list[1].substring(3);
		msCard_Track3 = list[2].substring(3);

		// 卡号为二磁道中分隔符之前的部分
		if ((msCard_Track2 != "") && (msCard_Track2 != null)) {
			// The card number is the part of track 2 before the first "=", or before ">" when no
			// "=" appears after position 0. For example "1234567890123456=2512101" yields
			// "1234567890123456".
			int p = 0;
			if (msCard_Track2.indexOf("=") > 0) {
				p = msCard_Track2.indexOf("=");
			} else {
				p = msCard_Track2.indexOf(">");
			}
			// p stays 0 or -1 when no separator is found after the first character, and then
			// cardNo_MS is sent as an empty string.
			if (p > 0) {
				cardid = new String(msCard_Track2.substring(0, p));
			}
		}

		resultObj.put("status", sRight);
		resultObj.put("track2_MS", msCard_Track2);
		resultObj.put("track3_MS", msCard_Track3);
		resultObj.put("cardNo_MS", cardid);
		listener.onSucceed(resultObj); // 成功操作，返回监听器
		isWorking = false;
	}

	/**
	 * 说明：取消读取磁条卡数据
	 */
	private void ct_MSCard_Cancel(CilpRetrunListener listener)
			throws JSONException {
		WriteLog.combineData(tag, "CT_cancelReadCardInfo");
		isWorking = true;

		JSONObject resultObj = new JSONObject();
		// Runs only while MSG_INFO holds nWorkNum; otherwise the checker has already replied and
		// cleared isWorking.
		if (tFunc_CheckWorkNum(MSG_CANCEL, resultObj, listener) != RET_SUCC) {
			return;
		}

		// With MSG_INFO held this leaves nWorkNum unchanged, since SetWorkFlag claims only from
		// NO_RUN.
		SetWorkFlag(MSG_CANCEL);

		WriteLog.combineData(tag, "timeOut = " + msgdata.timeOut);
		String[] list = null;

		// Sends the cancel to the reader while the stripe read may still be blocked on another
		// worker.
		list = msgcard.CancelMsg(msgdata.timeOut);

		// Failure is always reported as a broken link, whatever the driver returned in element 1.
		if (list[0].equals(sError)) {
			resultObj.put("status", sError);
			resultObj.put("MSG", "取消失败--通讯断开");
			listener.onFailure(resultObj);
			isWorking = false;
			return;
		}

		resultObj.put("status", sRight);
		resultObj.put("MSG", "磁条卡取消成功");
		listener.onSucceed(resultObj);

		// The flag is released after the success callback, and the release also ends the cancelled
		// read's claim.
		SetWorkFlag(NO_RUN);
		isWorking = false;

		SetWorkFlag(NO_RUN);
	}

	/**
	 * 功能描述 :校验ARPC 注意：该操作依赖于读卡操作的成功
	 */
	private void ct_IC_CheckArpc(CilpRetrunListener listener)
			throws JSONException {

		WriteLog.combineData(tag, "CT_checkArpc");

		isWorking = true;
		// 检查任务个数标记是否符合条件，如果不满足不能启动任务
		if (SetWorkFlag(IC_CHECKARPC) != RET_SUCC) {
			setFailReturn(listener, "其它功能正在运行");
			isWorking = false;
			return;
		}

		GetWorkFlag();
		JSONObject resultObj = new JSONObject();
		String[] resultlist = null;

		WriteLog.combineData(tag, "===> cardStyle= " + icdata.cardStyle + "\r\n"
				+ "strTxData =" + icdata.strTxData + "\r\n" + " strARPC= "
				+ icdata.strARPC + "\r\n" + "timeOut=" + icdata.timeOut);
		// The IcCardInstr variant sends the same arguments as IcCard; icdata.strTxData is passed
		// as it stands.
		if (icInstrFlag == false)
			resultlist = iccard.checkQRPC(icdata.cardStyle, icdata.strTxData,
					icdata.strARPC, icdata.timeOut);
		else
			resultlist = iccardInstr.App_checkQRPC(icdata.cardStyle,
					icdata.strTxData, icdata.strARPC, icdata.timeOut);

		// Released before the result is checked, so every exit below leaves nWorkNum idle.
		SetWorkFlag(NO_RUN);

		// 校验失败，则resultlist[0]为空
		if (resultlist[0] == null) {
			// A null status element is treated as a failed ARPC check, with a message pointing to
			// the call order.
			setFailReturn(listener, "ARPC 校验失败，请检查操作流程");
			isWorking = false;
			return;
		}

		// Element 0 "0" means failure; element 1 is forwarded as the failure message.
		if (resultlist[0].equals(sError)) {
			setFailReturn(listener, resultlist[1]);
			isWorking = false;
			return;
		}

		String checkIcInfo = "";
		// Element 2, when present, is returned under "MSG"; without it "MSG" is empty.
		if (resultlist.length > 2) {
			checkIcInfo = new String(resultlist[2]);
		}
		resultObj.put("status", sRight);
		resultObj.put("MSG", checkIcInfo);
		listener.onSucceed(resultObj); // 成功操作

		WriteLog.combineData(tag, "resultObj=" + resultObj.toString());
		isWorking = false;
	}

	/**
	 * 功能描述： 写入IC卡脚本
	 * 
	 * @throws JSONException
	 */
	private void ct_IC_WriteScript(CilpRetrunListener listener)
			throws JSONException {
		WriteLog.combineData(tag, "CT_writeScript");

		isWorking = true;
		// 检查任务个数标记是否符合条件，如果不满足不能启动任务
		if (SetWorkFlag(IC_WITESCRIPT) != RET_SUCC) {
			setFailReturn(listener, "其它功能正在运行");
			isWorking = false;
			return;
		}

		JSONObject resultObj = new JSONObject();
		String[] resultlist = null;

		WriteLog.combineData(tag, "cardStyle= " + icdata.cardStyle + "\r\n"
				+ " strScript =" + icdata.strScript + "\r\n" + "timeOut="
				+ icdata.timeOut);

		// The card style comes from the last getICCardInfo, and the script from writeScript.
		if (icInstrFlag == false)
			resultlist = iccard.writeICScript(icdata.cardStyle,
					icdata.strScript, icdata.timeOut);
		else
			resultlist = iccardInstr.App_writeICScript(icdata.cardStyle,
					icdata.strScript, icdata.timeOut);

		// Released before the result is examined, matching the other single-step IC tasks.
		SetWorkFlag(NO_RUN);
		if (resultlist[0].equals(sError)) {
			setFailReturn(listener, resultlist[1]);
			isWorking = false;
			return;
		}

		// 写卡信息
		String wirteIC = "";
		// The driver's write result text, if any, goes into "MSG"; otherwise "MSG" is an empty
		// string.
		if (resultlist.length > 2) {
			wirteIC = new String(resultlist[2]);
		}

		resultObj.put("status", sRight); // 成功操作，返回监听器
		resultObj.put("MSG", wirteIC);

		WriteLog.combineData(tag, "resultObj=" + resultObj.toString());
		listener.onSucceed(resultObj);
		isWorking = false;

	}

	/**
	 * 功能描述：读取身份证信息，返回证件信息及照片
	 */
	private void ct_ID_GetInfo(CilpRetrunListener listener)
			throws JSONException {
		WriteLog.combineData(tag, "CT_getIDcardInfo");
		// 更改当前运行状态
		isWorking = true;
		// 检查任务个数标记是否符合条件，如果不满足不能启动任务
		if (SetWorkFlag(ID_INFO) != RET_SUCC) {
			setFailReturn(listener, "其它功能正在运行");
			isWorking = false;
			return;
		}

		JSONObject resultObj = new JSONObject();
		String IDcardName = "";
		String IDcardNo = "";
		String IDsex = "";
		String IDnation = "";
		String IDbirth = "";
		String IDaddr = "";
		String IDissuer = "";
		String IDvalidity = "";
		String IDIcons64 = "";

		WriteLog.combineData(tag, "path= " + iddata.path + "\r\n" + "timeOut="
				+ iddata.timeOut);

		String[] list = null;
		// Returns name, sex, nation, birth date, address, ID number, issuer, validity start,
		// validity end and photo path at indexes 1 to 10.
		list = IDcard.getIDFullInfo(iddata.path, iddata.timeOut);
		// Released right after the driver call, so later failures here do not leave the ID task
		// holding the flag.
		SetWorkFlag(NO_RUN);
		// Element 0 "0" is a failure whose message is element 1; the other indexes are not read in
		// that case.
		if (list[0].equals(sError)) {
			setFailReturn(listener, list[1]);
			isWorking = false;
			return;
		}

		IDcardName = new String(list[1]);
		IDsex = new String(list[2]);
		IDnation = new String(list[3]);

		// Turns the eight-digit birth date into year-month-day with dashes, for example "19900115"
		// becomes "1990-01-15".
		IDbirth = new StringBuilder(String.valueOf(list[4].substring(0, 4)))
				.append("-").append(list[4].substring(4, 6)).append("-")
				.append(list[4].substring(6, 8)).toString();

		IDaddr = new String(list[5]);
		IDcardNo = new String(list[6]);
		IDissuer = new String(list[7]);
		// The validity start is formatted the same way and followed by a dash character, for
		// example "20200101" becomes "2020-01-01—".
		IDvalidity = new StringBuilder(
				String.valueOf(list[8].substring(0, 4))).append("-")
				.append(list[8].substring(4, 6)).append("-")
				.append(list[8].substring(6, 8)).append("—").toString();

		// An end value of eight or more characters is formatted as a date, for example giving
		// "2020-01-01—2030-01-01". A shorter value is appended as it is.
		int len = list[9].length(); // 判断长度
		if (len >= 8) {
			IDvalidity += list[9].substring(0, 4) + "-"
					+ list[9].substring(4, 6) + "-"
					+ list[9].substring(6, 8);
		} else {
			IDvalidity = IDvalidity + list[9].substring(0, len);
		}

		// 照片文件转换
		IDIcons64 = StringUtil.readFileByBytes(1, list[10]);

		// The photo file is read into a string with mode 1; an empty result ends the task with
		// "未知错误".
		if (IDIcons64 == "") {
			setFailReturn(listener, "未知错误");
			isWorking = false;
			return;
		}

		WriteLog.combineData(tag, "Date=" + IDvalidity);

		resultObj.put("status", sRight); // 成功操作
		resultObj.put("IDcardName", IDcardName);
		resultObj.put("IDcardNo", IDcardNo);
		resultObj.put("IDsex", IDsex);
		resultObj.put("IDnation", IDnation);
		resultObj.put("IDbirth", IDbirth);
		resultObj.put("IDaddr", IDaddr);
		resultObj.put("IDissuer", IDissuer);
		resultObj.put("IDvalidity", IDvalidity);

		resultObj.put("IDPhoto", IDIcons64);

		listener.onSucceed(resultObj); // 成功操作，返回监听器
		SetWorkFlag(NO_RUN);
		isWorking = false;
	}

	/**
	 * 函数功能：开启指纹录入操作
	 */
	private void ct_Finger_Register(CilpRetrunListener listener) {
		WriteLog.combineData(tag, "CT_registerFinger");

		isWorking = true;
		try {
			// 检查任务个数标记是否符合条件，如果不满足不能启动任务
			if (SetWorkFlag(FINGER_RG) != RET_SUCC) {
				setFailReturn(listener, "其它功能正在运行");
				isWorking = false;
				return;
			}

			JSONObject resultObj = new JSONObject();
			// 设定指纹类型，采集指纹数据
			((FingerData) fingerdata).style = 1;
			// Style 1 selects enrolment in the shared fingerdata before the driver is called.
			String[] list = null;
			list = (String[]) currentfinger.getTestData(fingerdata);
			SetWorkFlag(NO_RUN);

			// A null driver result is sent through onSucceed, but with status "0" and the message
			// under "fingerCode".
			if (list == null) {
				resultObj.put("status", sError);
				resultObj.put("fingerCode", "请检查指纹设备");
				listener.onSucceed(resultObj);
				isWorking = false;
				return;
			}

			// Element 0 "0" means failure and element 1 carries the message.
			if (list[0].equals(sError)) {
				setFailReturn(listener, list[1]);
				isWorking = false;
				return;
			}

			// Any status other than "0" or "1" falls through without a callback, and isWorking is
			// still cleared at the end.
			if (list[0].equals(sRight)) {
				resultObj.put("status", sRight);
				// Each image string drops its first 4 characters. The ZZ driver returns only
				// {status, template}, so the later fields are read only when present.
				if (list[1] != null)
					resultObj.put("pic1", list[1].substring(4));

				if (list.length > 2 && list[2] != null)
					resultObj.put("pic2", list[2].substring(4));

				if (list.length > 3 && list[3] != null)
					resultObj.put("pic3", list[3].substring(4));

				// The vendor tag maps "TC" to "0" and "ZZ" to "1". Any other value also gives "0",
				// because comInfo starts as "0".
				if (list.length > 4 && list[4] != null) {
					String comInfo = "0";
					if (list[4].equals("TC")) {
						comInfo = "0";
					}

					if (list[4].equals("ZZ")) {
						comInfo = "1";
					}
					resultObj.put("comInfo", comInfo);
				}

				WriteLog
						.combineData(tag, "resultObj=" + resultObj.toString());
				listener.onSucceed(resultObj);
				SetWorkFlag(NO_RUN);

			}
		} catch (JSONException e) {
			// A JSON error while building the result becomes a device-check failure.
			e.printStackTrace();
			setFailReturn(listener, "请检查指纹设备");
		}
		isWorking = false;
	}

	/**
	 * 函数功能：采集指纹数据
	 */
	private void ct_Finger_GetCode(CilpRetrunListener listener) {
		WriteLog.combineData(tag, "CT_getFingerCode");

		isWorking = true;

		try {
			// 检查任务个数标记是否符合条件，如果不满足不能启动任务
			if (SetWorkFlag(FINGER_CODE) != RET_SUCC) {
				setFailReturn(listener, "其它功能正在运行");
				isWorking = false;
				return;
			}

			JSONObject resultObj = new JSONObject();

			((FingerData) fingerdata).style = 2;
			// Style 2 requests a feature code; the driver returns the code in [1] and the vendor
			// tag in [2].
			String[] list = null;

			list = (String[]) currentfinger.getTestData(fingerdata);
			SetWorkFlag(NO_RUN);

			// As with enrolment, a null result goes through onSucceed with status "0".
			if (list == null) {
				resultObj.put("status", sError);
				resultObj.put("fingerCode", "请检查指纹设备");
				listener.onSucceed(resultObj);
				isWorking = false;
				return;
			}

			// The failure message is logged before it is forwarded.
			if (list[0].equals(sError)) {
				WriteLog.combineData(tag, "faillist[1]=" + list[1]);
				setFailReturn(listener, list[1]);
				isWorking = false;
				return;

			}

			if (list[0].equals(sRight)) {
				resultObj.put("status", sRight);

				if (list[1] != null)
					resultObj.put("fingerCode", list[1]);

				// Only "TC" and "ZZ" add a comInfo key; any other tag leaves it out of the result.
				if (list.length > 2 && list[2] != null) {
					if (list[2].equals("TC")) {
						resultObj.put("comInfo", "0");

					}

					if (list[2].equals("ZZ")) {
						resultObj.put("comInfo", "1");
					}
				}
				WriteLog
						.combineData(tag, "resultObj=" + resultObj.toString());
				listener.onSucceed(resultObj);

				SetWorkFlag(NO_RUN);

			}

		} catch (JSONException e) {
			e.printStackTrace();
			setFailReturn(listener, "请检查指纹设备");
		}
		isWorking = false;

	}

	/**
	 * 函数功能：指纹对比,采集比较
	 */
	private void ct_Finger_Match(CilpRetrunListener listener) {
		WriteLog.combineData(tag, "CT_fingerMatch");
		isWorking = true;

		try {
			// 检查任务个数标记是否符合条件，如果不满足不能启动任务
			if (SetWorkFlag(FINGER_MATH) != RET_SUCC) {
				setFailReturn(listener, "其它功能正在运行");
				isWorking = false;
				return;
			}

			JSONObject resultObj = new JSONObject();

			((FingerData) fingerdata).style = 4;
			// Style 4 requests a match; on success element 1 holds only the vendor tag.
			String[] list = null;

			list = (String[]) currentfinger.getTestData(fingerdata);
			SetWorkFlag(NO_RUN);

			// A null result is again reported through onSucceed with status "0".
			if (list == null) {
				resultObj.put("status", sError);
				resultObj.put("fingerCode", "请检查指纹设备");
				listener.onSucceed(resultObj);
				isWorking = false;
				return;
			}

			if (list[0].equals(sError)) {
				setFailReturn(listener, list[1]);
				isWorking = false;
				return;

			}

			if (list[0].equals(sRight)) {
				resultObj.put("status", sRight);

				// A success carries only status and, for a recognised vendor, comInfo; no match
				// score is taken from the array.
				if (list[1] != null) {
					if (list[1].equals("TC")) {
						resultObj.put("comInfo", "0");

					}

					if (list[1].equals("ZZ")) {
						resultObj.put("comInfo", "1");
					}
				}
				listener.onSucceed(resultObj);
				SetWorkFlag(NO_RUN);

			}

		} catch (JSONException e) {
			e.printStackTrace();
			setFailReturn(listener, "请检查指纹设备");
		}
		isWorking = false;
	}

	/**
	 * 函数功能：读取指纹设备信息
	 */
	private void ct_Finger_ReadDev(CilpRetrunListener listener) {
		WriteLog.combineData(tag, "CT_readFingerDev");
		isWorking = true;
		try {
			// 检查任务个数标记是否符合条件，如果不满足不能启动任务
			if (SetWorkFlag(FINGER_DEV) != RET_SUCC) {
				setFailReturn(listener, "其它功能正在运行");
				isWorking = false;
				return;
			}

			JSONObject resultObj = new JSONObject();

			((FingerData) fingerdata).style = 3;
			// Style 3 asks the driver for device information.
			String[] list = null;

			list = (String[]) currentfinger.getTestData(fingerdata);
			SetWorkFlag(NO_RUN);

			// A null driver result is reported as a failure.
			if (list == null) {
				setFailReturn(listener, "请检查指纹设备");
				isWorking = false;
				return;
			}

			// Element 0 "0" is a failure with its message in element 1.
			if (list[0].equals(sError)) {
				setFailReturn(listener, list[1]);
				isWorking = false;
				return;

			}

			if (list[0].equals(sRight)) {

				WriteLog.combineData(tag, "==>List[0]" + list.length);
				resultObj.put("status", sRight);
				// Element 1 holds the device information string and is passed through as it is.
				resultObj.put("deviceInfo", list[1]);
				WriteLog
						.combineData(tag, "resultObj=" + resultObj.toString());
				listener.onSucceed(resultObj);

				SetWorkFlag(NO_RUN);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			setFailReturn(listener, "请检查指纹设备");
		}

		isWorking = false;
	}

	/**
	 * 说明：下装主密钥 接口：pin.putZMkey
	 * 将主密钥密文及校验值下载到密码键盘
	 */
	private void ct_Pin_PutMkey(CilpRetrunListener listener) {
		isWorking = true;
		try {
			// This task logs nothing on entry; a refused claim is reported like the other tasks.
			if (SetWorkFlag(PIN_PUTMKEY) != RET_SUCC) {
				setFailReturn(listener, "其它功能正在运行");
				isWorking = false;
				return;
			}
			JSONObject resultObj = new JSONObject();
			// Sends index, ciphertext, check value and timeout; the result is a status plus an
			// optional message.
			String[] list = pin.putZMkey(pindata.MkeyIndex, pindata.Mkey,
					pindata.Mchk, pindata.timeOut);
			// Released before the result is checked, so both outcomes leave nWorkNum idle.
			SetWorkFlag(NO_RUN);

			// 密钥下装失败
			if (list[0].equals(sError)) {
				setFailReturn(listener, list[1]);
				isWorking = false;
				return;
			}
			// 密钥下装成功
			if (list[0].equals(sRight)) {
				resultObj.put("status", sRight);
				listener.onSucceed(resultObj);

			}
		} catch (JSONException e) {
			e.printStackTrace();
			WriteLog.combineData(tag, "!!!!!!  resultObj= 异常");
			setFailReturn(listener, "未知错误");

		}
		isWorking = false;
	}

	/**
	 * 说明：下装PIN密钥 接口：pin.putZPkey
	 * 将PIN密钥密文及校验值下载到密码键盘
	 */
	private void ct_Pin_PutWkey(CilpRetrunListener listener) {
		WriteLog.combineData("CT_putWkey", "Start ");
		isWorking = true;
		try {
			if (SetWorkFlag(PIN_PUTWKEY) != RET_SUCC) {
				WriteLog.combineData("CT_putWkey", "其它功能正在运行 ");
				setFailReturn(listener, "其它功能正在运行");
				isWorking = false;
				return;
			}

			JSONObject resultObj = new JSONObject();
			// Working key ciphertext and its check value are sent with the stored timeout.
			String[] list = pin.putZPkey(pindata.Wkey, pindata.Wchk,
					pindata.timeOut);
			SetWorkFlag(NO_RUN);
			WriteLog.combineData("CT_putWkey", "NO_RUN ");
			// 密钥下装失败
			if (list[0].equals(sError)) {
				setFailReturn(listener, list[1]);
				isWorking = false;
				return;
			}
			if (list[0].equals(sRight)) {
				resultObj.put("status", sRight);
				listener.onSucceed(resultObj);

			}
		} catch (JSONException e) {
			e.printStackTrace();
			WriteLog.combineData(tag, "!!!!!!  resultObj= 异常");
			setFailReturn(listener, "未知错误");
		}
		isWorking = false;

	}

	/**
	 * 说明：根据密码键盘参数和账户信息获取密码 接口：pin.getPwd
	 */
	private void ct_Pin_GetPwd(CilpRetrunListener listener) {

		try {
			// Unlike the other tasks it claims nWorkNum before setting isWorking, so a refused
			// claim still clears isWorking explicitly.
			if (SetWorkFlag(PIN_GETPWD) != RET_SUCC) {
				setFailReturn(listener, "其它功能正在运行");
				isWorking = false;
				return;
			}
			WriteLog.combineData(tag, "CT_getPwd");
			// Marked busy only after the claim succeeds, just before the long wait for key entry.
			isWorking = true;

			JSONObject resultObj = new JSONObject();
			// 获取 Pin的操作
			String[] list = pin.getPwd(pindata.g_Flag, pindata.accout,
					pindata.timeOut);
			// This release also ends the window in which ct_Pin_CancelPwd would accept a cancel,
			// because its check requires PIN_GETPWD to be held.
			SetWorkFlag(NO_RUN);

			// 获取密码失败
			if (list == null) {
				// A null result returns without calling the listener.
				isWorking = false;
				return;
			}
			if (list[0].equals(sError)) {
				WriteLog.combineData(tag, "getPwd list" + list[1]);
				setFailReturn(listener, list[1]);
				isWorking = false;
				return;
			}
			if (list[0].equals(sRight)) {
				resultObj.put("status", sRight);
				resultObj.put("pwd", list[1]);
				listener.onSucceed(resultObj);

			}
		} catch (JSONException e) {
			e.printStackTrace();
			setFailReturn(listener, "读取密码其它错误");
		}
		isWorking = false;
	}

	/**
	 * 说明：下装MAC密钥 接口：pin.putZAkey
	 * 将MAC密钥密文及校验值下载到密码键盘
	 */
	private void ct_Pin_PutZAkey(CilpRetrunListener listener) {
		WriteLog.combineData("CT_putZAkey", "Start ");
		isWorking = true;
		try {
			if (SetWorkFlag(PIN_PUTAKEY) != RET_SUCC) {
				WriteLog.combineData("CT_putZAkey", "其它功能正在运行 ");
				setFailReturn(listener, "其它功能正在运行");
				isWorking = false;
				return;
			}

			JSONObject resultObj = new JSONObject();
			// 执行putZAkey
			String[] list = pin.putZAkey(pindata.MACkey, pindata.MACchk,
					pindata.timeOut);
			SetWorkFlag(NO_RUN);
			WriteLog.combineData("CT_putZAkey", "NO_RUN ");
			// 密钥下装失败
			if (list[0].equals(sError)) {
				setFailReturn(listener, list[1]);
				isWorking = false;
				return;
			}
			if (list[0].equals(sRight)) {
				resultObj.put("status", sRight);
				WriteLog
						.combineData(tag, "resultObj=" + resultObj.toString());
				listener.onSucceed(resultObj);

			}
		} catch (JSONException e) {
			e.printStackTrace();
			WriteLog.combineData(tag, "!!!!!!  resultObj= 异常");
			setFailReturn(listener, "未知错误");

		}
		isWorking = false;
	}

	/**
	 * 函数功能：取消密码操作
	 */
	private void ct_Pin_CancelPwd(CilpRetrunListener listener) {
		WriteLog.combineData(tag, "CT_cancelPwd");
		isWorking = true;
		try {
			JSONObject resultObj = new JSONObject();
			// Continues only while PIN_GETPWD holds nWorkNum; otherwise the checker has already
			// answered.
			if (tFunc_CheckWorkNum(PIN_CANCLE, resultObj, listener) != RET_SUCC) {
				return;
			}

			// With PIN_GETPWD held this leaves nWorkNum unchanged, because SetWorkFlag claims only
			// from NO_RUN.
			SetWorkFlag(PIN_CANCLE);

			// Raises the cancel flag on the same pin object that the pending getPwd call uses,
			// keeps it raised for one second, then lowers it before sending the cancel command.
			pin.SetCancelFlag(true);
			Thread.sleep(1000);
			pin.SetCancelFlag(false);

			// 提交取消输入密码操作
			String[] codeList = pin.CancelPin(pindata.timeOut);
			// Released before checking the reply, which also frees the password task's claim.
			SetWorkFlag(NO_RUN);

			// A null reply is reported with an empty result object and no status key, and the
			// method returns before isWorking is cleared.
			if (codeList == null) {
				// The caller receives {} here, unlike the other failure paths, which include
				// status and MSG.
				listener.onFailure(resultObj);
				return;
			}
			if (codeList[0].equals(sError)) {
				resultObj.put("status", sError);
				resultObj.put("MSG", "密码键盘取消失败");
				listener.onFailure(resultObj);
				isWorking = false;
				return;
			}
			if (codeList[0].equals(sRight)) {
				resultObj.put("status", sRight);
				resultObj.put("MSG", "输入密码取消成功");
				WriteLog
						.combineData(tag, "resultObj=" + resultObj.toString());
				listener.onSucceed(resultObj);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			setFailReturn(listener, "未知错误");
		} catch (JSONException e) {
			e.printStackTrace();
			WriteLog.combineData(tag, "!!!!!!  resultObj= 异常");
			setFailReturn(listener, "未知错误");

		}
		isWorking = false;

	}

	/**
	 * 函数功能：获取电子签名，返回签名图片及轨迹数据
	 */
	private void ct_Esign_Get(CilpRetrunListener listener) {
		WriteLog.combineData(tag, "CT_getESign");
		String imgList = new String();
		String signList = new String();
		isWorking = true;

		try {
			// 检查任务个数标记是否符合条件，如果不满足不能启动任务
			if (SetWorkFlag(SIGN_INFO) != RET_SUCC) {
				setFailReturn(listener, "其它功能正在运行");
				isWorking = false;
				return;
			}
			String[] list = null;
			JSONObject resultObj = new JSONObject();

			// 获得签名中

			WriteLog.combineData(tag, "signdata.timeOut=" + signdata.timeOut);
			// Blocks until the signature is finished or the timeout in seconds runs out; [1] is
			// the image file path and [2] the trace file path.
			list = sign.getSignature(signdata.timeOut);
			// Released before checking the result, so all three branches below leave nWorkNum
			// idle.
			SetWorkFlag(NO_RUN);
			// A null result only clears the busy flag; the listener gets no callback.
			if (list == null) {
				isWorking = false;
			} else if (list[0].equals(sError)) {

				WriteLog.combineData(tag, "ct_Esign_Get fail ");

				// The driver's message is forwarded when present; otherwise a fixed "获取数据失败" text
				// is used.
				if (list[1] != null) {
					WriteLog.combineData(tag, "ct_Esign_Get fail  NULL");
					setFailReturn(listener, list[1]);
				} else {
					WriteLog.combineData(tag, "ct_Esign_Get fail  11");
					setFailReturn(listener, "电子签名 获取数据失败");
				}

				isWorking = false;
			} else if (list[0].equals(sRight)) {
				WriteLog.combineData(tag, "success");
				// 获得签名地址
				if (list[1] != null) {
					// The image path is logged before the file is read.
					WriteLog.combineData(tag, "sign.getSignature list 1  "
							+ list[1]);
					// The image file is read with mode 1; an empty string ends the task as a
					// failure.
					imgList = StringUtil.readFileByBytes(1, list[1]);

					if (imgList == "") {
						setFailReturn(listener, "未知错误");
						isWorking = false;
						return;
					}
				}

				// The trace file is optional; without it "gestureSign" is sent as an empty string.
				if (list[2] != null) {
					WriteLog.combineData(tag, "sign.getSignature list 2  "
							+ list[2]);
					// The trace file is read with mode 0 instead of the image's mode 1.
					signList = StringUtil.readFileByBytes(0, list[2]);

				}

				resultObj.put("status", sRight);
				resultObj.put("img", imgList);
				resultObj.put("gestureSign", signList);

				listener.onSucceed(resultObj);

				SetWorkFlag(NO_RUN);
			}
			// Pauses 20 ms before isWorking is cleared at the end of the method.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
			setFailReturn(listener, "未知错误");
		} catch (JSONException e) {
			e.printStackTrace();
			setFailReturn(listener, "未知错误");
		}

		isWorking = false;
	}

	/**
	 * 函数功能：取消电子签名
	 */
	private void ct_Esign_Cancel(CilpRetrunListener listener) {
		WriteLog.combineData(tag, "CT_Esign_Cancel");

		isWorking = true;
		try {
			JSONObject resultObj = new JSONObject();

			// 开始取消
			if (tFunc_CheckWorkNum(SIGN_CANCEL, resultObj, listener) != RET_SUCC) {
				// The checker has already sent the failure and cleared isWorking, so returning is
				// enough.
				return;
			}

			// Leaves SIGN_INFO in place while it is held, since only an idle flag can be claimed.
			SetWorkFlag(SIGN_CANCEL);

			String[] list = null;
			// Sends the cancel while getSignature may still be blocking on the other worker.
			list = sign.CancelSign(signdata.timeOut);

			// Statuses other than "0" or "1" produce no callback but still reach the release
			// below.
			if (list[0].equals(sError)) {
				WriteLog.combineData(tag, "cancelfail");
				resultObj.put("status", sError);
				resultObj.put("MSG", "电子签名取消失败");
				listener.onFailure(resultObj);

			} else if (list[0].equals(sRight)) {
				resultObj.put("status", sRight);
				resultObj.put("MSG", "电子签名取消成功");
				listener.onSucceed(resultObj);

			}
		} catch (JSONException e) {
			e.printStackTrace();
			setFailReturn(listener, "电子签名取消失败");
		}

		// Released after either outcome and after a JSON error, ending both the cancel and the
		// capture claim.
		SetWorkFlag(NO_RUN);
		isWorking = false;

	}

	/**
	 * 函数功能：断开蓝牙连接
	 */
	private void ct_Bluetooth_Cancel(CilpRetrunListener listener) {
		Boolean nRet = false;
		WriteLog.combineData(tag, "CT_CancelBluetooth");
		isWorking = true;
		// Claims the flag without checking the result; a disconnect proceeds even if another code
		// is held.
		SetWorkFlag(CANCEL_BLUETOOTH);
		try {
			JSONObject resultObj = new JSONObject();
			WriteLog.combineData("bluetooth ", "bluetooth CancelConnect satrt ");

			// CancelConnect's boolean alone decides between the success and the failure reply.
			nRet = bluetooth.CancelConnect();

			Log.i(tag, "bluetooth CancelConnect satrt  nRet " + nRet);
			if (nRet) {
				resultObj.put("status", sRight);
				resultObj.put("MSG", "蓝牙断开成功");
				listener.onSucceed(resultObj);

			} else {

				resultObj.put("status", sError);
				resultObj.put("MSG", "蓝牙断开失败");
				listener.onFailure(resultObj);
			}

		} catch (Exception e) {
			// Any exception, not only JSONException, becomes a "蓝牙连接失败" failure.
			e.printStackTrace();
			setFailReturn(listener, "蓝牙连接失败");
		}

		SetWorkFlag(NO_RUN);
		isWorking = false;

	}

	/**
	 * 函数功能：获取蓝牙连接状态 返回值：1 -- 状态为0 3 -- 状态为10 0 -- 其他状态或异常
	 */
	private int ct_Bluetooth_Status(CilpRetrunListener listener) {

		// Starts at 1 so that state 0 reports 1. State 10 gives 3, any other state or an exception
		// gives 0. This mapping differs from the public getBlueConnectStatus(Context), which
		// returns 0 for state 0.
		int Status = 1;
		WriteLog.combineData(tag, "ct_Bluetooth_Status");

		isWorking = true;

		try {
			WriteLog.combineData("bluetooth ",
					"bluetooth ct_Bluetooth_Status satrt ");

			// Reads the CommService state directly, without claiming nWorkNum first.
			int status = CommService.getInstance().getState();
			WriteLog.combineData(tag, "ct_Bluetooth_Status  status" + status);

			// Example: state 0 keeps 1; state 10 becomes 3; state 2 is logged and becomes 0.
			if (status != 0) {
				if (status == 10) {
					Status = 3;
				} else {
					WriteLog.combineData(tag, "bluetooth first open\n");
					Status = 0;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

			// A failure while reading the state is reported as 0, the same as an unknown state.
			Status = 0;
		}

		// Releases nWorkNum even though this method never claimed it, and clears isWorking along
		// with it.
		SetWorkFlag(NO_RUN);
		isWorking = false;

		return Status;
	}

	/**
	 * 设备信息，获得序列号
	 *
	 */
	private void ct_Device_GetSn(CilpRetrunListener listener) {

		WriteLog.combineData(tag, "CT_Device_GetSn");

		isWorking = true;

		try {

			// A refused claim is reported with the shared "其它功能正在运行" text.
			if (SetWorkFlag(DEV_GETSN) != RET_SUCC) {
				setFailReturn(listener, "其它功能正在运行");
				isWorking = false;
				return;
			}

			JSONObject resultObj = new JSONObject();

			// Returns the status in element 0 and the serial number in element 1.
			String[] list = devInfo.GetSerNum(devdata.timeOut);
			SetWorkFlag(NO_RUN);
			// Failure always uses a fixed connection-check message instead of the driver's element
			// 1.
			if (list[0].equals(sError)) {
				Log.i(tag, "ct_Device_GetSn  Error\n");
				resultObj.put("status", sError);
				resultObj.put("MSG", "发送数据失败，请检查设备和蓝牙连接");
				listener.onFailure(resultObj);
				SetWorkFlag(NO_RUN);
				isWorking = false;
				return;
			}

			if (list[0].equals(sRight)) {
				Log.i(tag, "ct_Device_GetSn  SUCC\n");
				resultObj.put("status", sRight);
				resultObj.put("SN", list[1]);
				WriteLog.combineData(tag, "resultObj=" + resultObj.toString());
				listener.onSucceed(resultObj);

				SetWorkFlag(NO_RUN);
			}

		} catch (JSONException e) {

			e.printStackTrace();
			setFailReturn(listener, "获取SN失败");
		}
		isWorking = false;

	}

	/**
	 * 函数功能：选择指纹型号
	 * 
	 * @param nType
	 *            指纹型号
	 */
	public void tFunc_SetFinger(int nType) {
		// Only FINGER_TC selects the TC driver; every other value, including unknown ones, selects
		// ZZ.
		if (nType == FINGER_TC) {
			WriteLog.combineData(tag, "tFunc_SetFinger  FINGER_TC");
			currentfinger = tcfinger;
		} else {
			WriteLog.combineData(tag, "tFunc_SetFinger  FINGER_ZZ");
			currentfinger = zzfinger;
		}
	}

	/**
	 * 函数功能：获取指纹厂商
	 * 
	 * @param listener
	 *            回调
	 */
	public void ct_Finger_GetCom(CilpRetrunListener listener) {

		WriteLog.combineData(tag, "CT_Finger_getCom");

		isWorking = true;

		// Claims FINGER_COM; it is public, but in this file it is called by the worker's dispatch.
		if (SetWorkFlag(FINGER_COM) != RET_SUCC) {
			setFailReturn(listener, "其它功能正在运行");
			isWorking = false;
			return;
		}

		JSONObject resultObj = new JSONObject();
		((FingerData) fingerdata).style = 3;

		// Style 3, the same mode as the device info read; the vendor is read from the prefix of
		// the returned string.
		String[] list = null;
		list = (String[]) currentfinger.getTestData(fingerdata);
		SetWorkFlag(NO_RUN);

		// A null result goes through onSucceed with status "0", matching the other fingerprint
		// tasks.
		if (list == null) {
			try {
				resultObj.put("status", sError);
				resultObj.put("fingerCode", "请检查指纹设备");
				listener.onSucceed(resultObj);
			} catch (JSONException e) {
				e.printStackTrace();
				setFailReturn(listener, "请检查指纹设备");
			}
			isWorking = false;
			return;
		}

		WriteLog.combineData(tag, "CT_getFingerCom");

		// A driver failure is reported through onFailure with comInfo "-1" instead of a message.
		if (list[0].equals(sError)) {

			try {
				resultObj.put("status", "0");
				resultObj.put("comInfo", "-1");
				listener.onFailure(resultObj);
			} catch (JSONException e) {

				e.printStackTrace();

				setFailReturn(listener, "请检查指纹设备");
			}
		} else if (list[0].equals(sRight)) {
			WriteLog.combineData(tag, "Get Finger Company succ !!");

			try {
				resultObj.put("status", "1");
				if (list[1] != null) {
					// A string starting with "TESO" gives "0", one starting with "WEL" gives "2",
					// and anything else gives "1". indexOf equal to 0 is a starts-with test.
					if (list[1].indexOf("TESO") == 0)
						resultObj.put("comInfo", "0");
					else if (list[1].indexOf("WEL") == 0)
						resultObj.put("comInfo", "2");
					else
						resultObj.put("comInfo", "1");
				} else {
					// A success without a device string sends a failure callback.
					setFailReturn(listener, "请检查指纹设备");
				}

			} catch (JSONException e) {
				setFailReturn(listener, "请检查指纹设备");
			}

			WriteLog.combineData(tag, "resultObj=" + resultObj.toString());
			listener.onSucceed(resultObj);
			SetWorkFlag(NO_RUN);
		}
		SetWorkFlag(NO_RUN);
		isWorking = false;
	}

	/**
	 * 函数功能：生成MAC值
	 * 
	 * @param listener
	 *            回调
	 */
	public void ct_Pin_GenMAC(CilpRetrunListener listener) {

		WriteLog.combineData(tag, "CT_genMAC");

		isWorking = true;

		// Generates a MAC over the stored data once the claim succeeds.
		if (SetWorkFlag(PIN_GETMAC) != RET_SUCC) {
			setFailReturn(listener, "其它功能正在运行");
			isWorking = false;
			return;
		}

		JSONObject resultObj = new JSONObject();

		// Returns the status in element 0 and the MAC text in element 1.
		String[] list = pin.genMac(pindata.macData, pindata.timeOut);
		SetWorkFlag(NO_RUN);
		// 操作失败
		if (list[0].equals(sError)) {
			// The driver's failure message is forwarded unchanged.
			setFailReturn(listener, list[1]);
			isWorking = false;
			return;
		}
		if (list[0].equals(sRight)) {

			try {
				resultObj.put("status", sRight);
				// The first three characters of the returned text are dropped; for example a
				// 19-character reply yields a 16-character MAC string.
				resultObj.put("mac", list[1].substring(3));
				listener.onSucceed(resultObj);

				WriteLog.combineData(tag, "resultObj=" + resultObj.toString());

			} catch (JSONException e) {
				e.printStackTrace();
				setFailReturn(listener, "获取MAC失败");

			}
			SetWorkFlag(NO_RUN);

		}
		isWorking = false;

	}

	/**
	 * ////////////////////////////////////////社保卡功能////////////////////////
	 * ////////// 功能描述：修改密码 输入：旧密码，新密码，卡号
	 */

	private void ct_SBC_ModifyPwd(CilpRetrunListener listener) {

		WriteLog.combineData(tag, "ct_SBC_ModifyPwd");

		isWorking = true;

		String msg = "";
		// A refused claim clears isWorking so that later entry calls are not ignored.
		if (SetWorkFlag(SBC_MODIFYPWD) != RET_SUCC) {
			setFailReturn(listener, "其它功能正在运行");
			isWorking = false;
			return;
		}
		JSONObject resultObj = new JSONObject();

		// The card number given to modifyPwd is passed as the third argument.
		String[] list = SBCard.CT_ModifyPwd(icdata.oldPwd, icdata.newPwd,
				icdata.cardNum, icdata.timeOut);
		SetWorkFlag(NO_RUN);

		if (list[0].equals(sError)) {
			Log.i(tag, "ct_SBC_ModifyPwd  Error\n");
			setFailReturn(listener, list[1]);
			isWorking = false;
			return;
		}

		if (list[0].equals(sRight)) {
			Log.i(tag, "ct_SBC_ModifyPwd  SUCC\n");

			// Element 1, when present, is returned as "MSG"; otherwise "MSG" is empty.
			if (1 < list.length)
				msg = new String(list[1]);

			try {
				resultObj.put("status", sRight);
				resultObj.put("MSG", msg);
				listener.onSucceed(resultObj);

				WriteLog.combineData(tag, "resultObj=" + resultObj.toString());

			} catch (JSONException e) {
				e.printStackTrace();
				setFailReturn(listener, "修改设备密码失败");
			}

		}
		isWorking = false;

	}

	/**
	 * ////////////////////////////////////////社保卡功能////////////////////
	 * ////////////////// ///// 功能描述：获取随机数 输入：timeOut
	 */
	private void ct_SBC_GetCardRandom(CilpRetrunListener listener) {

		WriteLog.combineData(tag, "ct_SBC_GetCardRandom");

		isWorking = true;

		String msg = "";
		// Same claim and release pattern as the other social-security tasks.
		if (SetWorkFlag(SBC_CARDRANDOM) != RET_SUCC) {
			setFailReturn(listener, "其它功能正在运行");
			isWorking = false;
			return;
		}
		JSONObject resultObj = new JSONObject();

		// Only the timeout is needed; element 1 holds the random value.
		String[] list = SBCard.CT_getCardRandom(icdata.timeOut);
		SetWorkFlag(NO_RUN);

		if (list[0].equals(sError)) {
			Log.i(tag, "ct_SBC_GetCardRandom  Error\n");
			setFailReturn(listener, list[1]);
			isWorking = false;
			return;
		}

		if (list[0].equals(sRight)) {
			Log.i(tag, "ct_SBC_GetCardRandom SUCC\n");

			// Missing element 1 leaves "randomData" as an empty string.
			if (1 < list.length)
				msg = new String(list[1]);

			try {
				resultObj.put("status", sRight);
				resultObj.put("randomData", msg);
				listener.onSucceed(resultObj);

				WriteLog.combineData(tag, "resultObj=" + resultObj.toString());

			} catch (JSONException e) {
				e.printStackTrace();
				setFailReturn(listener, "获取社保卡以及随机数失败");
			}

		}
		isWorking = false;

	}
	
	/**
	 * ////////////////////////////////////////社保卡功能////////////////////////
	 * ////////// 功能描述：获取信息 输入：timeOut
	 */
	private void ct_SBC_GetInfo(CilpRetrunListener listener) {

		WriteLog.combineData(tag, "ct_SBC_GetInfo");

		isWorking = true;

		String cardSeq = "", randomData = "", cardnum = "";

		// Claims SBC_INFO; the card sequence, random data and number all come from one driver
		// call.
		if (SetWorkFlag(SBC_INFO) != RET_SUCC) {
			setFailReturn(listener, "其它功能正在运行");
			isWorking = false;
			return;
		}
		JSONObject resultObj = new JSONObject();

		// Returns status, sequence number, random data and card number at indexes 0 to 3.
		String[] list = SBCard.CT_getSBCardinfo(icdata.timeOut);
		SetWorkFlag(NO_RUN);

		if (list[0].equals(sError)) {
			Log.i(tag, "ct_SBC_GetInfo  Error\n");
			setFailReturn(listener, list[1]);
			isWorking = false;
			return;
		}

		if (list[0].equals(sRight)) {
			Log.i(tag, "ct_SBC_GetInfo  SUCC\n");

			// All three fields need at least four elements; with fewer, each is sent as an empty
			// string instead of a partial set.
			if (3 < list.length) {
				cardSeq = new String(list[1]);
				randomData = new String(list[2]);
				cardnum = new String(list[3]);

			}

			try {
				resultObj.put("status", sRight);
				resultObj.put("cardSeq", cardSeq);
				resultObj.put("randomData", randomData);
				resultObj.put("cardnum", cardnum);
				listener.onSucceed(resultObj);

				WriteLog.combineData(tag, "resultObj=" + resultObj.toString());

			} catch (JSONException e) {
				e.printStackTrace();
				setFailReturn(listener, "获取社保卡信息失败");
			}

		}
		isWorking = false;

	}

	/**
	 * ////////////////////////////////////////社保卡功能////////////////////////
	 * ////////// 功能描述：卡认证 输入：认证数据，timeOut
	 */
	private void ct_SBC_Verify(CilpRetrunListener listener) {

		WriteLog.combineData(tag, "ct_SBC_Verify");

		String msg = "";

		isWorking = true;
		// Authentication reuses icdata, so a later social-security entry call may replace the data
		// before this runs.
		if (SetWorkFlag(SBC_VERIFY) != RET_SUCC) {
			setFailReturn(listener, "其它功能正在运行");
			isWorking = false;
			return;
		}
		JSONObject resultObj = new JSONObject();

		// Sends the stored authentication data; element 1 of the reply goes into "MSG".
		String[] list = SBCard.CT_cardVerify(icdata.authenticationData,
				icdata.timeOut);
		SetWorkFlag(NO_RUN);

		if (list[0].equals(sError)) {
			Log.i(tag, "ct_SBC_Verify  Error\n");
			setFailReturn(listener, list[1]);
			isWorking = false;
			return;
		}

		if (list[0].equals(sRight)) {
			Log.i(tag, "ct_SBC_Verify  SUCC\n");

			if (1 < list.length)
				msg = new String(list[1]);

			try {
				resultObj.put("status", sRight);
				resultObj.put("MSG", msg);
				listener.onSucceed(resultObj);

				WriteLog.combineData(tag, "resultObj=" + resultObj.toString());

			} catch (JSONException e) {
				e.printStackTrace();
				setFailReturn(listener, "设备卡验证失败");
			}
		}

		isWorking = false;

	}

	/**
	 * 功能描述：读社保卡号 输入：timeOut
	 */

	private void ct_SBC_ReadCardNum(CilpRetrunListener listener) {

		WriteLog.combineData(tag, "ct_SBC_ReadCardNum");
		isWorking = true;
		try {
			String msg = "";

			// Claims inside the try, so a JSON error below still reaches the shared isWorking
			// reset.
			if (SetWorkFlag(SBC_CARDNUM) != RET_SUCC) {
				setFailReturn(listener, "其它功能正在运行");
				isWorking = false;
				return;
			}
			JSONObject resultObj = new JSONObject();

			// The card number arrives in element 1 and is returned under "MSG".
			String[] list = SBCard.CT_getsocialCard(icdata.timeOut);
			SetWorkFlag(NO_RUN);

			if (list[0].equals(sError)) {
				Log.i(tag, "ct_SBC_ReadCardNum  Error\n");
				setFailReturn(listener, list[1]);
				isWorking = false;
				return;
			}

			if (list[0].equals(sRight)) {
				Log.i(tag, "ct_SBC_ReadCardNum  SUCC\n");

				if (1 < list.length)
					msg = new String(list[1]);

				resultObj.put("status", sRight);
				resultObj.put("MSG", msg);
				listener.onSucceed(resultObj);

				WriteLog.combineData(tag, "resultObj=" + resultObj.toString());

			}
		} catch (JSONException e) {
			e.printStackTrace();
			setFailReturn(listener, "读取社保卡号失败");
		}
		isWorking = false;
	}

	/**
	 * 功能描述：写入密码 输入：密码数据，timeOut
	 */

	private void ct_SBC_WritePwd(CilpRetrunListener listener) {

		WriteLog.combineData(tag, "ct_SBC_WritePwd");
		isWorking = true;
		String msg = "";
		try {

			// Same claim handling as the reset task, which shares icdata.pwdData.
			if (SetWorkFlag(SBC_WIRTEPWD) != RET_SUCC) {
				setFailReturn(listener, "其它功能正在运行");
				isWorking = false;
				return;
			}
			JSONObject resultObj = new JSONObject();

			// Password data and timeout go to the driver; element 1 of the reply becomes "MSG".
			String[] list = SBCard.CT_writePwd(icdata.pwdData, icdata.timeOut);
			SetWorkFlag(NO_RUN);
			if (list[0].equals(sError)) {
				Log.i(tag, "ct_SBC_WritePwd  Error\n");
				setFailReturn(listener, list[1]);
				isWorking = false;
				return;
			}

			if (list[0].equals(sRight)) {
				Log.i(tag, "ct_SBC_WritePwd  SUCC\n");

				if (1 < list.length)
					msg = new String(list[1]);

				resultObj.put("status", sRight);
				resultObj.put("MSG", msg);

				listener.onSucceed(resultObj);

				WriteLog.combineData(tag, "resultObj=" + resultObj.toString());

			}
		} catch (JSONException e) {
			e.printStackTrace();
			setFailReturn(listener, "重置社保卡密码失败");
		}
		isWorking = false;
	}

	/**
	 * 功能描述：重置密码 输入：城市标志，密码数据，卡号，timeOut
	 */
	private void ct_SBC_RetSetPwd(CilpRetrunListener listener) {

		WriteLog.combineData(tag, "ct_SBC_RetSetPwd");

		isWorking = true;
		String msg = "";
		try {
			// Refused claims end the task before any card command is sent.
			if (SetWorkFlag(SBC_RESETPWD) != RET_SUCC) {
				setFailReturn(listener, "其它功能正在运行");
				isWorking = false;
				return;
			}
			JSONObject resultObj = new JSONObject();

			// Passes the single city byte from resetPwd together with the password data and card
			// number.
			String[] list = SBCard.CT_resetPwd(icdata.cityflag, icdata.pwdData,
					icdata.cardNum, icdata.timeOut);
			SetWorkFlag(NO_RUN);
			if (list[0].equals(sError)) {
				Log.i(tag, "ct_SBC_RetSetPwd  Error\n");
				setFailReturn(listener, list[1]);
				isWorking = false;
				return;
			}

			if (list[0].equals(sRight)) {
				Log.i(tag, "ct_SBC_RetSetPwd  SUCC\n");

				if (1 < list.length)
					msg = new String(list[1]);

				resultObj.put("status", sRight);
				resultObj.put("MSG", msg);

				listener.onSucceed(resultObj);

				WriteLog.combineData(tag, "resultObj=" + resultObj.toString());

			}
		} catch (JSONException e) {
			e.printStackTrace();
			setFailReturn(listener, "重置社保卡密码失败");
		}
		isWorking = false;

	}

	// 设备信息
	private void ct_getDeviceInfo(CilpRetrunListener listener) {

		WriteLog.combineData(tag, "ct_getDeviceInfo");

		isWorking = true;
		try {
			// Claims DEV_INFO; this call takes no timeout.
			if (SetWorkFlag(DEV_INFO) != RET_SUCC) {
				setFailReturn(listener, "其它功能正在运行");
				isWorking = false;
				return;
			}
			JSONObject resultObj = new JSONObject();

			// Returns status, version, SN, SID and update flag at indexes 0 to 4.
			String[] sList = updateFile.CT_DeviceInfo();
			SetWorkFlag(NO_RUN);
			// 操作失败

			if (sList == null) {

				// A null result is reported as a failure to get device information.
				setFailReturn(listener, "设备信息获取失败");
				isWorking = false;
				return;
			}

			// Element 0 "0" is a failure, and element 1 becomes the message.
			if (sList[0].equals(sError)) {
				Log.i(tag, "ct_getDeviceInfo  Error\n");
				setFailReturn(listener, sList[1]);
				isWorking = false;
				return;
			}
			// 获取成功
			if (sList[0].equals(sRight)) {

				// A success needs all four data elements, which are copied in order into the JSON
				// keys.
				resultObj.put("status", sRight);
				resultObj.put("deviceVersion", sList[1]);
				resultObj.put("deviceSn", sList[2]);
				resultObj.put("deviceSid", sList[3]);
				resultObj.put("isUpdateFlag", sList[4]);

				listener.onSucceed(resultObj);

				WriteLog.combineData(tag, "resultObj=" + resultObj.toString());

			}
		} catch (JSONException e) {

			e.printStackTrace();
			setFailReturn(listener, "获取设备信息成功");
		}
		isWorking = false;
	}

	// 升级设备
	private void ct_getDeviceUpdate(CilpRetrunListener listener) {

		WriteLog.combineData(tag, "ct_getDeviceUpdate");

		isWorking = true;

		// A refused claim stops the update before any file is sent.
		if (SetWorkFlag(DEV_UPDATE) != RET_SUCC) {
			setFailReturn(listener, "其它功能正在运行");
			isWorking = false;
			return;
		}

		// The listener is passed to UpdateFile, which handles its own result callbacks; this
		// method sends none.
		updateFile.CT_DownFiletoDev(devdata.updateFileNemeStrings, listener);

		// The flag is released after CT_DownFiletoDev returns, so the whole download counts as one
		// task.
		SetWorkFlag(NO_RUN);
		isWorking = false;

	}

	// //////////////////////////////实现线程///////////////////////////////////
	/**
	 * 线程：检查连接后调用指定接口
	 */
	private class GetInfoThread extends Thread {
		/**
		 * Task code given to start; the only state the thread owns.
		 */
		private int infoType;

		/**
		 * The thread uses the outer instance's listener field, not a copy taken here.
		 */
		public GetInfoThread(int infoType) {
			this.infoType = infoType;
		}

		@Override
		public void run() {

			// The link state is read before anything else. The listener checked next is the outer
			// field as it is now, which a later entry call may already have replaced.
			boolean isTConnect = CommService.getInstance().isConnect();

			// 监听器
			if (listener == null) {
				WriteLog.combineData("!!!!run", "listener = null");
				return;
			}
			// 无任务运行且设备未连接时，先建立连接
			if (GetWorkFlag() == 0)
				if (bluetooth.ConnectT5Device() == false) {
					// Reached only when nWorkNum is idle and the device handshake fails: the link
					// is rebuilt and isConnect is read again. A cancel started while its paired
					// task holds the flag skips this and relies on the first isConnect reading.
					connectBluetooth(CilpInterface.context);
					isTConnect = CommService.getInstance().isConnect();

				}
			try {

				// Without a link no ct_ method runs, and the listener gets a connection failure.
				if (isTConnect == false) {
					WriteLog.combineData(tag, "====>通讯连接没有建立");
					setFailReturn(listener, "发送数据失败，请检查设备和蓝牙连接");
					return;
				}

				// Dispatch on the task code; each ct_ method claims and releases nWorkNum itself,
				// except the Bluetooth ones, which set it directly.
				switch (infoType) {
				// 监听器对应
				case IC_INFO:
					ct_IC_GetInfo(listener);
					break;
				// Each cancel case runs its ct_ method and then cancleOperate, which clears the
				// worker reference and isWorking.
				case IC_CANCEL:
					ct_IC_Cancel(listener);
					cancleOperate();
					break;
				case IC_CHECKARPC:
					ct_IC_CheckArpc(listener);
					break;
				case IC_WITESCRIPT:
					ct_IC_WriteScript(listener);
					break;
				case MSG_INFO:
					ct_MSCard_Info(listener);
					break;
				case MSG_CANCEL:
					ct_MSCard_Cancel(listener);
					cancleOperate();
					break;
				case ID_INFO:
					ct_ID_GetInfo(listener);
					break;
				case FINGER_RG:
					ct_Finger_Register(listener);
					break;
				case FINGER_CODE:
					ct_Finger_GetCode(listener);
					break;
				case FINGER_MATH:
					ct_Finger_Match(listener);
					break;
				case FINGER_DEV:
					ct_Finger_ReadDev(listener);
					break;
				case FINGER_COM:
					ct_Finger_GetCom(listener);
					break;
				case PIN_PUTMKEY:
					ct_Pin_PutMkey(listener);
					break;
				case PIN_PUTWKEY:
					ct_Pin_PutWkey(listener);
					break;
				case PIN_PUTAKEY:
					ct_Pin_PutZAkey(listener);
					break;
				case PIN_GETPWD:
					ct_Pin_GetPwd(listener);
					break;
				case PIN_CANCLE:
					WriteLog.combineData(tag, " PIN_CANCLE START  ");
					ct_Pin_CancelPwd(listener);
					cancleOperate();
					break;

				case PIN_GETMAC:
					ct_Pin_GenMAC(listener);
					break;
				case SIGN_INFO:
					ct_Esign_Get(listener);
					break;
				case SIGN_CANCEL:
					ct_Esign_Cancel(listener);
					cancleOperate();
					break;
				case DEV_GETSN:
					ct_Device_GetSn(listener);
					break;
				// No action; the connection check above is all this code does.
				case CONNECL_BLUETOOTH:
					break;
				// The returned status code is not used here and no callback is made.
				case GET_BLUETOOTH_STATUS:
					ct_Bluetooth_Status(listener);

					break;

				case CANCEL_BLUETOOTH:
					ct_Bluetooth_Cancel(listener);
					break;

				case SBC_MODIFYPWD:
					ct_SBC_ModifyPwd(listener);
					break;
				case SBC_INFO:
					ct_SBC_GetInfo(listener);
					break;
				case SBC_VERIFY:
					ct_SBC_Verify(listener);
					break;
				case SBC_CARDNUM:
					ct_SBC_ReadCardNum(listener);
					break;
				case SBC_WIRTEPWD:
					ct_SBC_WritePwd(listener);
					break;
				case SBC_RESETPWD:
					ct_SBC_RetSetPwd(listener);
					break;
				case SBC_CARDRANDOM:
					ct_SBC_GetCardRandom(listener);
					break;
				case DEV_INFO:
					ct_getDeviceInfo(listener);
					break;
				case DEV_UPDATE:
					ct_getDeviceUpdate(listener);
					break;
				// Unknown codes are reported to the listener instead of being ignored.
				default:
					setFailReturn(listener, "请求的接口类型不存在");
					return;
				}
			} catch (JSONException e) {
				// JSON errors thrown by the ct_ methods that declare them end here as a generic
				// "接口异常" failure.
				e.printStackTrace();
				setFailReturn(listener, "接口异常");
			}

		}

	}

}
