/*
 * Receives check events: onStart before each request, then either the package list or an error
 * code.
 */
package com.brinevik.mobile.h5core.offline.check;

import com.brinevik.mobile.h5core.offline.entity.OfflinePackageVo;

import java.util.List;

/**
 * <b>功能描述：</b>检查版本监听接口<br>
 */
public interface IPackageCheckListener {
	public void onStart() ;
	
	public void onSuccess(List<OfflinePackageVo> packages) ;
	
	public void onFailure(int errorcode) ;
}
