/*
 * Download task for one package: execute blocks and returns a loader, while executeAsyn queues the
 * work and reports through a callback.
 */
package com.brinevik.mobile.h5core.offline;

import com.brinevik.mobile.h5core.offline.entity.OfflinePackageVo;
import com.brinevik.mobile.h5core.offline.loader.PackageLoader;

public interface PackageDownloadTask {

	OfflinePackageVo packageInfo();

	PackageLoader execute();

	void executeAsyn(PackageDownloadCallbck callbck);

	void cancel();

	boolean isExecuted();

	boolean isCanceled();

}
