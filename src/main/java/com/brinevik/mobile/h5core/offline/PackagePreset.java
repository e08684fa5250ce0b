/*
 * Unpacks preset zip files bundled in the app's assets into a PackageCache folder under the given
 * cache directory, logging for each file whether opening or unzipping failed.
 */
package com.brinevik.mobile.h5core.offline;

import android.content.Context;

import com.brinevik.mbank.util.security.SafeCloseUtils;
import com.brinevik.mobile.h5core.offline.utils.OfflineLog;
import com.brinevik.mobile.h5core.offline.utils.PackageUnzip;
import com.brinevik.mobile.h5core.offline.utils.StreamWrap;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * 预置下载器<br>
 * 
 */
class PackagePreset  {

	private String mPresetDir;

	public PackagePreset(String cacheDir) {
		// The folder is created up front so unzip has a target; the download task also unpacks
		// into a PackageCache folder under the configured cache directory.
		mPresetDir = cacheDir + File.separator + "/PackageCache";

		File fPresetDir = new File(mPresetDir);
		if (!fPresetDir.exists()) {
			fPresetDir.mkdirs();
		}

	}

	public void load(Context context, List<String> listPresetPackage) {

		// listPresetPackage must be non-null; a file that cannot be opened is skipped and a failed
		// unzip is only logged, so one bad preset never stops the rest.
		for (int i = 0; i < listPresetPackage.size(); i++) {
			String presetFileName = listPresetPackage.get(i);
			InputStream presetInputStream = StreamWrap.assetsInputStream(context, presetFileName);
			if (presetInputStream == null) {
				OfflineLog.d("OfflineLog", String.format("[preset] 离线包文件(%s)，打开失败", presetFileName));
				continue;
			}
			if (PackageUnzip.unzip(presetInputStream, mPresetDir)) {
				// 解压成功
				OfflineLog.d("OfflineLog", String.format("[preset] 离线包文件(%s)，预置成功", presetFileName));

			} else {
				OfflineLog.d("OfflineLog", String.format("[preset] 离线包文件(%s)，预置解压失败", presetFileName));
			}

			// Each stream is closed after its unzip attempt, whether it succeeded or not.
			SafeCloseUtils.close(presetInputStream);
		}

	}
}
