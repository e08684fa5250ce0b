/*
 * Exception hook that writes each thrown exception to a crash log file, then reports false from
 * onProcess.
 */
package com.brinevik.analytics.crash;

import com.brinevik.android.application.IExceptionProcessor;

import java.util.Date;

/**
 * Crash主动反馈信息搜集处理器
 *
 */
public class CrashTrackProcessor implements IExceptionProcessor {
	@Override
	public boolean onProcess(final Throwable throwable) {
		CrashTracker.getInstance().saveCrashInfo2File(throwable, new Date());
		return false;
	}
}
