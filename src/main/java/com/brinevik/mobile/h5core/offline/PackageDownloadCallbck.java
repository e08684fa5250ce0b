/*
 * Callback for asynchronous package downloads: onProcess judges the downloaded loader, and its
 * boolean picks whether onSuccess or onFailure follows.
 */
package com.brinevik.mobile.h5core.offline;

import com.brinevik.mobile.h5core.offline.loader.PackageLoader;

public interface PackageDownloadCallbck {

	/** 当包加载成功时 */
	void onSuccess(PackageDownloadTask searchDownloadTask);

	/** 当包加载失败时 */
	void onFailure(PackageDownloadTask searchDownloadTask, int resultCode);

	/** 流程处理 */
	boolean onProcess(PackageDownloadTask searchDownloadTask, PackageLoader loader);

}
