/*
 * Keeps package entries in memory by holding the caller's list itself, not a copy, so later
 * changes to that list show in every query. Lookups scan it linearly, matching bids against the
 * package number. Filters build new lists, while findAllPackages returns the held list.
 */
package com.brinevik.mobile.h5core.offline.info;

import android.text.TextUtils;

import com.brinevik.mobile.h5core.offline.entity.OfflinePackageVo;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：</b>内存缓存所有离线包信息<br>
 */
public class MemoryPackageInfoMgr implements IPackageInfoMgr {

	/**
	 * Null until the first accepted setPackages; findAllPackages then returns null, and the other
	 * finders treat null like empty.
	 */
	List<OfflinePackageVo> mPackages = null;

	@Override
	public boolean setPackages(List<OfflinePackageVo> mPackages) {
		// A null list is refused and the previous list is kept.
		if (mPackages == null) {
			return false;
		}
		this.mPackages = mPackages;
		return true;
	}

	@Override
	public List<OfflinePackageVo> findAllPackages() {
		return mPackages;
	}

	@Override
	public OfflinePackageVo findPackageByBid(String bid) {

		if (TextUtils.isEmpty(bid)) {
			return null;
		}

		if (mPackages == null || mPackages.size() == 0) {
			return null;
		}

		for (int i = 0; i < mPackages.size(); i++) {
			OfflinePackageVo info = mPackages.get(i);

			if (bid.equals(info.getPackNo())) {
				return info;
			}
		}

		return null;
	}

	@Override
	public List<OfflinePackageVo> findPackagesByBids(List<String> bids) {
		List<OfflinePackageVo> result = new ArrayList<OfflinePackageVo>();
		// fast return.
		if (bids == null || bids.size() == 0) {
			return result;
		}
		if (mPackages == null || mPackages.size() == 0) {
			return result;
		}

		// Results follow the order of bids; a bid given twice adds the same entry twice, and
		// unknown bids are skipped.
		for (String id : bids) {
			for (int i = 0; i < mPackages.size(); i++) {
				OfflinePackageVo info = mPackages.get(i);

				if (id.equals(info.getPackNo())) {
					result.add(info);
					break;
				}
			}
		}
		return result;
	}

	@Override
	public List<OfflinePackageVo> findCommonPackages() {
		List<OfflinePackageVo> list = new ArrayList<OfflinePackageVo>();

		if (mPackages == null || mPackages.size() == 0) {
			return list;
		}

		for (int i = 0; i < mPackages.size(); i++) {
			OfflinePackageVo info = mPackages.get(i);
			if (OfflinePackageVo.PACKAGE_TYPE_COMMON.equals(info.getPackType())) {
				list.add(info);
			}
		}
		return list;
	}

	@Override
	public List<OfflinePackageVo> findPreloadPackages() {
		List<OfflinePackageVo> list = new ArrayList<OfflinePackageVo>();

		if (mPackages == null || mPackages.size() == 0) {
			return list;
		}

		for (int i = 0; i < mPackages.size(); i++) {
			OfflinePackageVo info = mPackages.get(i);
			// A common package with the preload strategy is not included.
			if (OfflinePackageVo.PACKAGE_TYPE_BIZ.equals(info.getPackType())
					&& OfflinePackageVo.INSTALL_STRATEGY_PRELOAD.equals(info
							.getInstallStrategy())) {
				list.add(info);
			}
		}
		return list;
	}

	@Override
	public boolean clean() {
		if (mPackages != null) {
			// Clears in place, which also empties the list passed to setPackages; findAllPackages
			// then returns an empty list, not null.
			mPackages.clear();
		}
		return true;
	}

}
