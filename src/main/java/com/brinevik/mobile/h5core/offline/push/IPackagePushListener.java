/*
 * Receives the list of offline package entries that a push service delivers.
 */
package com.brinevik.mobile.h5core.offline.push;

import com.brinevik.mobile.h5core.offline.entity.OfflinePackageVo;

import java.util.List;

public interface IPackagePushListener {

    void onReceive(List<OfflinePackageVo> packages);

}
