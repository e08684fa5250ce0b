/*
 * Downloads one offline package when its local copy does not verify, then wraps it in a loader.
 * execute does this on the calling thread, registering the task with the engine's dispatcher
 * around the work; executeAsyn instead hands an inner Runnable to the dispatcher, which builds the
 * loader, lets the callback's onProcess judge it and reports success or failure. A download is
 * streamed to a zip while its MD5 is computed, unpacked only if the hash matches the package info,
 * and the zip is deleted afterwards. Each task may run once, by either path.
 */
package com.brinevik.mobile.h5core.offline;

import com.brinevik.mbank.util.security.HexUtil;
import com.brinevik.mbank.util.security.SafeCloseUtils;
import com.brinevik.mobile.h5core.offline.downloader.BaseFileDownloader;
import com.brinevik.mobile.h5core.offline.entity.OfflinePackageVo;
import com.brinevik.mobile.h5core.offline.loader.BasePackageLoader;
import com.brinevik.mobile.h5core.offline.loader.PackageLoader;
import com.brinevik.mobile.h5core.offline.utils.PackageUnzip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class RealPackageDownloadTask implements PackageDownloadTask {

	final OfflineEngine mEngine;

	protected OfflinePackageVo mPackageInfo;

	/**
	 * Set under this object's lock by both execute methods, so a second call on the same task
	 * throws.
	 */
	private boolean executed;

	private boolean cancelSignal = false;

	public RealPackageDownloadTask(OfflineEngine engine, OfflinePackageVo packageInfo) {
		this.mEngine = engine;
		this.mPackageInfo = packageInfo;
	}

	@Override
	public OfflinePackageVo packageInfo() {
		return mPackageInfo;
	}

	@Override
	public PackageLoader execute() {
		// Check and set happen under the lock so two threads cannot both start this task.
		synchronized (this) {
			if (executed)
				throw new IllegalStateException("Already Executed");
			executed = true;
		}
		mEngine.getDispatcher().executed(this);
		PackageLoader loader = getPackageLoaderWithDownload();

		mEngine.getDispatcher().finished(this);

		return loader;

	}

	@Override
	public void executeAsyn(PackageDownloadCallbck callbck) {

		synchronized (this) {
			if (executed)
				throw new IllegalStateException("Already Executed");
			executed = true;
		}

		AsynPackageDownloadTask task = new AsynPackageDownloadTask(mPackageInfo.getPackNo(), callbck);
		// When the dispatcher reports a matching queued call, the callback fails with TASK_EXSIT
		// instead of a second download being enqueued; the task still counts as executed.
		if (mEngine.getDispatcher().queuedCallsExsit(task)) {
			// 队列中已存在该任务
			callbck.onFailure(this, OfflineResultCode.PACKAGE_DOWNLOAD_ERR_TASK_EXSIT);

		} else {
			mEngine.getDispatcher().enqueue(task);
		}
	}

	@Override
	public void cancel() {

	}

	public RealPackageDownloadTask get() {
		return this;
	}

	@Override
	public boolean isExecuted() {
		return executed;
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	/**
	 * Tries the package already on disk first; only if verify is not RESULT_OK does it download,
	 * then builds a fresh loader over the newly unpacked files. Returns null when the download
	 * fails.
	 */
	private PackageLoader getPackageLoaderWithDownload() {
		PackageLoader packageLoader = new BasePackageLoader(mEngine, mPackageInfo);
		if (packageLoader.verify() != OfflineResultCode.RESULT_OK) {
			if (!innerDownload())
				return null;
			packageLoader = new BasePackageLoader(mEngine, mPackageInfo);

		} else {
			return packageLoader;
		}

		return packageLoader;

	}

	/**
	 * False when the server returns no stream or saving fails, which makes the caller return no
	 * loader.
	 */
	private boolean innerDownload() {
		InputStream is = null;

		is = new BaseFileDownloader().loadFromServer(mPackageInfo.getResUrl());
		if (is == null) {
			return false;
		}

		if(cancelSignal){
			return false;
		}

		if (!savePackage(is)) {
			return false;
		}

		return true;
	}

	/**
	 * Runnable given to the dispatcher; it carries the package number and a link back to the
	 * owning task.
	 */
	final class AsynPackageDownloadTask implements Runnable {

		private PackageDownloadCallbck downloadCallback;

		private String mPackageNo;

		AsynPackageDownloadTask(String packageNo, PackageDownloadCallbck downloadCallback) {
			this.mPackageNo = packageNo;
			this.downloadCallback = downloadCallback;
		}

		public String packageNo() {
			return mPackageNo;
		}

		RealPackageDownloadTask get() {
			return RealPackageDownloadTask.this;
		}

		@Override
		public void run() {
			// The finally block tells the dispatcher this runnable is done even if building the
			// loader or a callback throws.
			try {
				PackageLoader loader = getPackageLoaderWithDownload();
				// A null loader means download or save failed and is reported as a network error;
				// otherwise onProcess decides, and false becomes PACKAGE_DOWNLOAD_ERR_PROCESS.
				if (loader == null) {
					downloadCallback.onFailure(RealPackageDownloadTask.this,
							OfflineResultCode.PACKAGE_DOWNLOAD_ERR_NETWORK);
				} else if (downloadCallback.onProcess(RealPackageDownloadTask.this, loader)) {
					downloadCallback.onSuccess(RealPackageDownloadTask.this);
				} else {
					downloadCallback.onFailure(RealPackageDownloadTask.this,
							OfflineResultCode.PACKAGE_DOWNLOAD_ERR_PROCESS);
				}
			} finally {
				mEngine.getDispatcher().finished(this);
			}
		}
	}

	public synchronized boolean savePackage(InputStream is) {
	    // Zip name joins package number and version, e.g. number abc and version 2 give abc_2.zip
	    // under PackageZip in the cache dir.
	    String tem = String.format("%s_%s", mPackageInfo.getPackNo(), mPackageInfo.getPackVersion());
		File file = new File(String.format("%s/%s/%s.zip", mEngine.getConfig().cacheDir, "/PackageZip", tem));
	    OutputStream os = null;
	    boolean result = false;
	    try {
	        // If a zip with that name already exists nothing is written, the result stays false
	        // and the finally block deletes that file.
	        if (!file.exists()) {
	            if (!file.getParentFile().exists()) {
	                file.getParentFile().mkdirs();
	            }
	            // The MD5 is updated from the same 4 KB buffers that are written, so the stream is
	            // read only once.
	            MessageDigest digest = MessageDigest.getInstance("MD5");
	            byte[] buf = new byte[1024 * 4];
	            int len;
	            os = new FileOutputStream(file);
	            while ((len = is.read(buf)) != -1) {
	                digest.update(buf, 0, len);
	                os.write(buf, 0, len);
	            }
	            os.flush();
	            // The hex digest is compared with the expected MD5 ignoring case; on a mismatch
	            // nothing is unpacked and false is returned.
	            if (HexUtil.encode(digest.digest()).equalsIgnoreCase(mPackageInfo.getResMd5())) {
	                // MD5校验通过后解压到PackageCache目录
	                String tempDir = String.format("%s/%s", this.mEngine.getConfig().cacheDir, "/PackageCache");
	                PackageUnzip.unzip(new FileInputStream(file), tempDir);
	                result = true;
	            }
	        }
	    } catch (Exception e) {
	        // Any I/O or digest exception leaves result false.
	        e.printStackTrace();
	    } finally {
	        // The zip is only temporary and is removed whether or not the hash matched; both
	        // streams are closed here too.
	        if (file.exists()) {
	            file.delete();
	        }
	        SafeCloseUtils.close(is);
	        SafeCloseUtils.close(os);
	    }
	    return result;
	}
}
