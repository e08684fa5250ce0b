/*
 * Records crashes as one file per exception in a private crash directory, and later uploads them
 * all in one JSON report. saveCrashInfo2File builds the text from app version details, every Build
 * field and the cause chain, then writes it. readCrashLog turns each file back into a JSON object,
 * with a time parsed from its name. sendCrashLog builds the report on a worker thread and hands it
 * to a main-looper Handler that posts it, and it deletes every file in the directory once the
 * server answers status "true". The lazily created singleton owns the directory path and a
 * device-info map that each save overwrites in place.
 */
package com.brinevik.analytics.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import android.os.Handler;
import android.os.Message;

import com.brinevik.analytics.AnalyticsConfig;
import com.brinevik.android.application.YTBaseApplication;
import com.brinevik.http.TextHttpResponseHandler;
import com.brinevik.logs.Logs;
import com.brinevik.mbank.util.security.SafeCloseUtils;
import com.brinevik.safe.io.SecurityFileInputStream;
import com.brinevik.safe.io.SecurityFileOutputStream;
import com.brinevik.service.ServiceUrlManager;
import com.brinevik.service.http.APPRestClient;
import com.brinevik.utils.AndroidUtil;
import com.brinevik.utils.ScreenUtils;
import com.brinevik.utils.sputil.SharedPreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在日志自动收集,发生异常时,崩溃信息、手机型号、安卓版本、唯一标识、UID信息(登录过后)<br>
 * 获取崩溃信息-》发生崩溃-》存储-》反馈
 *
 */
public class CrashTracker {

	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * object to other threads.
	 */
	private static volatile CrashTracker instance = null;

	/**
	 * Subdirectory name under the app files directory, or the external files directory in debug
	 * mode, where the crash files are kept.
	 */
	private static final String CRASH_BASE_DIR = "a_mjp_crash";
	/** Context */
	private Context mContext;
	/** 崩溃日志存放地址 */
	private String mCrashDir;
	/** 是否为debug模式 */
	private boolean isDebugMode = false;
	/** 存储手机信息 */
	private Map<String, String> info = new LinkedHashMap<String, String>();

	/**
	 * Takes the application instance as context, picks the directory by the debug flag, and
	 * creates the directory if it is absent, so later writes have a place to land.
	 */
	private CrashTracker() {
		mContext = YTBaseApplication.getInstance();
		if (!isDebugMode) {
			mCrashDir = mContext.getFilesDir().getAbsolutePath() + File.separator + CRASH_BASE_DIR;
		} else {
			mCrashDir = mContext.getExternalFilesDir(null) + File.separator + CRASH_BASE_DIR;
		}
		// 生成存放日志目录
		File file = new File(mCrashDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static CrashTracker getInstance() {
		// The unsynchronized check keeps later calls lock-free; the inner check stops two threads
		// that both saw null from building two instances.
		if (instance == null) {
			synchronized (CrashTracker.class) {
				if (instance == null) {
					instance = new CrashTracker();
				}
			}
		}
		return instance;
	}

	/**
	 * 收集异常信息、手机信息并存储到文件中返回日志字符串
	 *
	 * @param ex
	 * @param date
	 */
	public String saveCrashInfo2File(Throwable ex, Date date) {
		// Refreshes the shared info map first; because it is a LinkedHashMap keyed by name, keys
		// keep their first-insert order and a later crash overwrites values instead of adding
		// lines.
		collectDeviceInfo(date);
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : info.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// Each entry becomes one CRLF-terminated line, for example VERSION_CODE=12 followed by
			// \r\n.
			sb.append(key + "=" + value + "\r\n");
		}
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// The top trace already includes its Caused by chain; the loop then appends a standalone
		// trace for each cause in turn, down to the root.
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		// Closing flushes the PrintWriter into the StringWriter before toString reads it.
		printWriter.close();
		String result = writer.toString();
		sb.append(result);

		// The name joins the crash date with the current epoch milliseconds, e.g. clock value
		// 12345 gives CRASH_<yyyyMMdd>_12345.txt; readCrashLog parses the part after the last
		// underscore as those milliseconds.
		String crashFileName = String.format("CRASH_%s_%d.txt", new SimpleDateFormat("yyyyMMdd").format(date), System.currentTimeMillis());
		OutputStream os = null;
		try {
			if (!isDebugMode) {
				os = new SecurityFileOutputStream(mCrashDir + File.separator + crashFileName);
			} else {
				os = new FileOutputStream(mCrashDir + File.separator + crashFileName);
			}
			// Uses the platform default charset; encrypted unless in debug mode, as readCrashLog
			// reads it back.
			os.write(sb.toString().getBytes());
			// Closing before the return lets a failing close fall into the IOException branch, so
			// the method returns null.
			os.close();
			return sb.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			SafeCloseUtils.close(os);
		}
		// Reached only when opening, writing or closing fails; the log is then neither saved nor
		// returned.
		return null;
	}

	/**
	 * 收集手机品牌、Android版本等信息
	 *
	 */
	private void collectDeviceInfo(Date date) {
		// Millisecond precision, in the default time zone.
		String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
		info.put("CRASH_TIME", nowTime);
		try {
			// GET_ACTIVITIES is requested, but only versionName and versionCode are read.
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A missing versionName is stored as the literal text null.
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				info.put("APPLICATION_ID", mContext.getPackageName());
				info.put("VERSION_NAME", versionName);
				info.put("VERSION_CODE", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure, the app keys keep their values from any earlier call, because the
			// map is never cleared.
			e.printStackTrace();
		}
		// Reflects every field declared on Build. Static fields ignore the receiver passed to get,
		// so "" works as the receiver. A field holding null is recorded as the string "null".
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				// A failure on one field only skips that field; the rest are still recorded.
				field.setAccessible(true);
				info.put(field.getName(), String.valueOf(field.get("")));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取crash日志
	 *
	 */
	public JSONArray readCrashLog() {

		// Builds one JSON object per regular file: LogStr holds the decoded file text, and
		// CASH_TIME holds the save time rebuilt from the file name; subdirectories are skipped.
		JSONArray jsonArray = new JSONArray();
		File crashDir = new File(mCrashDir);
		File[] listFiles = crashDir.listFiles();
		// Order follows listFiles, which promises no sort order.
		for (File file : listFiles) {
			if (file.isFile()) { // 文件
				JSONObject jsonObject = new JSONObject();
				StringBuffer sb = new StringBuffer();
				byte[] buf = new byte[1024];
				InputStream in = null;
				try {
					if (!isDebugMode) {
						in = new SecurityFileInputStream(file.getAbsolutePath());
					} else {
						in = new FileInputStream(file.getAbsolutePath());
					}
					int ret = 0;
					while ((ret = in.read(buf)) >= 0) {
						// Each chunk is decoded with the default charset, the same one
						// saveCrashInfo2File used to encode.
						sb.append(new String(buf, 0, ret));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					SafeCloseUtils.close(in);
				}
				// If reading failed, the object still gets whatever text was read, possibly none.
				try {
					jsonObject.put("LogStr", sb.toString());
					String time = file.getName().replace(".txt", "");
					// Example: CRASH_<yyyyMMdd>_12345.txt loses .txt; the text after the last
					// underscore, 12345, is taken as epoch milliseconds and formatted below.
					long date = Long.valueOf(time.substring(time.lastIndexOf("_") + 1));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					jsonObject.put("CASH_TIME", sdf.format(new Date(date)));
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
				}
			}
		}
		return jsonArray;
	}

	/**
	 * crash日志文件是否存在
	 *
	 */
	public boolean crashLogExists() {
		// True only when the directory lists at least one entry, subdirectories included; a
		// missing directory makes listFiles return null, which gives false.
		boolean result = true;
		File crashDir = new File(mCrashDir);
		if (crashDir.listFiles() == null || crashDir.listFiles().length == 0) {
			result = false;
		}
		return result;
	}

	/**
	 * 删除crash目录下的所有文件
	 *
	 */
	public void delCrashAllLogFile() {
		File crashDir = new File(mCrashDir);
		// Each listed entry is removed one by one by absolute path; a failed delete is ignored.
		for (File file : crashDir.listFiles()) {
			delCrashLogFile(file.getAbsolutePath());
		}
	}

	/**
	 * 删除crash文件
	 *
	 */
	private void delCrashLogFile(String path) {
		File fileDel = new File(path);
		if (fileDel.exists()) {
			fileDel.delete();
		}
	}

	/**
	 * Builds the upload body, a JSON array holding one object of device, network and user fields
	 * plus CRASH_LOG. Any exception while gathering these returns null, which sendCrashLog treats
	 * as nothing to send.
	 */
	private String crashLogParamString() {
		try {
			JSONArray logParamArray = new JSONArray();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("MESSAGETYPE", "99");
			jsonObject.put("COLLECTTYPE", "99");
			jsonObject.put("STARTTIME", sdf.format(new Date()));
			jsonObject.put("BANKCODE", AnalyticsConfig.BANK_CODE);
			jsonObject.put("CHANNELID", "01010201");
			jsonObject.put("STARTID", AnalyticsConfig.START_ID);
			jsonObject.put("CARRIERNAME", AndroidUtil.getProvidersName(mContext));// 运营商名称
			jsonObject.put("NETWORK", AndroidUtil.getNetworkType(mContext));
			jsonObject.put("NETWORKNAME", AndroidUtil.getProvidersName(mContext));
			jsonObject.put("CLITYPE", "Android");
			jsonObject.put("DEVICENO", AndroidUtil.getDeviceUUID(mContext));
			jsonObject.put("DEVICEMODEL", Build.BRAND + " " + Build.MODEL);
			jsonObject.put("SYSTEMVERSION", "Android " + Build.VERSION.RELEASE);
			jsonObject.put("BUNDLEVERSION", AndroidUtil.getAppVersion(mContext));
			jsonObject.put("CPU_MODEL", Build.CPU_ABI + "/" + Build.CPU_ABI2);
			jsonObject.put("DEVICE_ID", AndroidUtil.getDeviceId(mContext));
			jsonObject.put("OS_VERSION", AndroidUtil.getOSVersion(mContext));
			jsonObject.put("USER_ID", SharedPreferenceUtil.getInfoFromShared("user_id_crash", ""));
			jsonObject.put("RESOLUTION", ScreenUtils.getScreenWidth(mContext) + "*" + ScreenUtils.getScreenHeight(mContext));
			jsonObject.put("IPADDR", AndroidUtil.getHostIP(mContext));
			// The root flag is sent as the integer 1 or 0, unlike the string fields.
			jsonObject.put("ISJAILBREAK", AndroidUtil.isSystemRoot() ? 1 : 0);
			// first_start 为 Y 时视为新设备
			jsonObject.put("ISNEWDEVICE", "Y".equals(SharedPreferenceUtil.getInfoFromShared("first_start")) ? 1 : 0);
			jsonObject.put("GPS", AnalyticsConfig.LONGITUDE + "," + AnalyticsConfig.LATITUDE);
			jsonObject.put("ADDRESS", SharedPreferenceUtil.getInfoFromShared("address", ""));

			// readCrashLog's array is nested as a string, so the crash list travels as escaped
			// text inside the object.
			jsonObject.put("CRASH_LOG", readCrashLog().toString());
			jsonObject.put("REPORT_DATE", sdf.format(Calendar.getInstance(Locale.CHINA).getTime()));// yyyy-MM-dd
																									// HH:mm:ss

			logParamArray.put(jsonObject);

			return logParamArray.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 发送crash日志到服务器
	 *
	 */
	public void sendCrashLog() {

		// 文件不存在
		if (!crashLogExists()) {
			// Skips all work, the thread included, when the directory has no entries.
			return;
		}

		// Bound to the main looper, so the network post starts on the main thread after the worker
		// thread below has read the files.
		final Handler handler = new Handler(mContext.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				// msg.obj carries the JSON text built by crashLogParamString.
				String param = (String) msg.obj;
				String url = ServiceUrlManager.getCollectAbsUrl(AnalyticsConfig.CRASH_UPLOAD_URL);

				APPRestClient.post(url, param, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
						Logs.d("ANALYTICS_LOG", "及时数据上传失败 onFailure");
					}

					@Override
					public void onSuccess(int statusCode, Headers headers, String responseString) {
						try {
							JSONObject json = new JSONObject(responseString);
							String status = json.optString("status");
							// Only status "true" counts as accepted; any other value keeps the
							// files for a later send.
							if (status.equals("true")) {
								Logs.d("ANALYTICS_LOG", "及时数据上传成功" + responseString);
								// 清除上传的日志
								delCrashAllLogFile();
							} else {
								Logs.d("ANALYTICS_LOG", "及时数据上传失败" + responseString);
							}
						} catch (Exception e) {
							// A body that is not JSON also lands here and keeps the files.
							Logs.e("ANALYTICS_LOG", "及时数据上传失败" + e.getMessage());
						}
					}
				}, null);
			}
		};

		// Reading the files and collecting device details runs off the calling thread; a null body
		// means nothing is posted.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String param = crashLogParamString();
				if (param == null) {
					return;
				}
				// handleMessage reads only obj, so the what code of 0 plays no part.
				Message message = handler.obtainMessage(0, param);
				handler.sendMessage(message);
			}
		}).start();

	}
}
