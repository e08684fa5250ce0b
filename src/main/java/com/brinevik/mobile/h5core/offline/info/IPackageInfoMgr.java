/*
 * Store and query for the current set of offline package entries: replace them all, look up by bid
 * or bid list, filter common or preload ones, or clear them.
 */
package com.brinevik.mobile.h5core.offline.info;

import com.brinevik.mobile.h5core.offline.entity.OfflinePackageVo;

import java.util.List;

/**
 * <b>功能描述：</b>离线包信息管理层接口<br>
 */
public interface IPackageInfoMgr {
	
	/**
	 * 设置需要存储的所有离线包信息
	 */
	public boolean setPackages(List<OfflinePackageVo> packages) ;
	
	public OfflinePackageVo findPackageByBid(String bid) ;
	
	public List<OfflinePackageVo> findPackagesByBids(List<String> bids) ;
	
	public List<OfflinePackageVo> findAllPackages() ;
	
	public List<OfflinePackageVo> findCommonPackages() ;
	
	public List<OfflinePackageVo> findPreloadPackages() ; 

	public boolean clean() ;
}
