/*
 * Integer result codes for the offline-package flow, grouped by thousands: 1xxx business lookup,
 * 2xxx package checks, 3xxx general loading, 4xxx download, 5xxx preset, 6xxx download processing
 * and 7xxx version checks.
 */
package com.brinevik.mobile.h5core.offline;

/**
 * 定义离线包的执行结果码
 * 
 */
public class OfflineResultCode {

	/**
	 * The only success value here; the download task compares a loader's verify result against it.
	 */
	public final static int RESULT_OK =	1000;

	// 业务加载错误代码
	public final static int BIZ_LOAD_ERR_INFO_UPDATING =	1001;
	public final static int BIZ_LOAD_ERR_ID_NOT_EXIST =		1002;
	public final static int BIZ_LOAD_ERR_ID_EMPTY =			1003;

	// 离线包加载错误代码
	public final static int PACKAGE_LOAD_ERR_NOT_EXIST =	2001;
	public final static int PACKAGE_LOAD_ERR_INFO_VERIFY =	2003;
	public final static int PACKAGE_LOAD_ERR_SIGN_VERIFY =	2004;

	// 加载离线包时的通用错误代码
	public final static int COMMON_LOAD_ERR_NOT_PREPARE =	3001;
	public final static int COMMON_LOAD_ERR_PROCESS =		3002;
	public final static int COMMON_LOAD_ERR_SUCCESS =		3003;
	public final static int COMMON_LOAD_ERR_FAIL =			3004;

	// 下载时的错误代码
	public final static int PACKAGE_DOWNLOAD_ERR_TASK_EXSIT =	4001;
	/**
	 * Also reported when download or save fails and no loader could be built.
	 */
	public final static int PACKAGE_DOWNLOAD_ERR_NETWORK =		4002;
	public final static int PACKAGE_DOWNLOAD_ERR_URL =			4003;
	public final static int PACKAGE_DOWNLOAD_SUCCESS =			4004;

	// 预置文件错误代码
	public final static int PRESET_ERR_UNZIP =		5001;
	public final static int PRESET_ERR_NOTFOUND =	5002;

	// 下载流程错误
	public final static int PACKAGE_DOWNLOAD_ERR_PROCESS =	6001;

	// 检查包版本错误代码
	public final static int PACKAGE_CHECK_ERR_NETWORK =		7001;
	
}
