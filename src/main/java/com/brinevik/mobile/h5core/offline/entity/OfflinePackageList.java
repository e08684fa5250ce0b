/*
 * Response body of the package check; Gson fills the list from the LIST key, leaving it null if
 * absent.
 */
package com.brinevik.mobile.h5core.offline.entity;

import com.google.gson.annotations.SerializedName;
import com.brinevik.android.entity.YTBaseVo;

import java.util.List;

public class OfflinePackageList extends YTBaseVo {
	
	@SerializedName("LIST")
	private List<OfflinePackageVo> list ;

	public List<OfflinePackageVo> getList() {
		return list;
	}

	public void setList(List<OfflinePackageVo> list) {
		this.list = list;
	}	
}
