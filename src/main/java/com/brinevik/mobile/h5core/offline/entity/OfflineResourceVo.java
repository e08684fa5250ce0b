/*
 * Holds one offline resource: its path, the MD5 of its file and the id of its package. The
 * no-argument constructor leaves all three null; the other takes them in path, MD5, package-id
 * order.
 */
package com.brinevik.mobile.h5core.offline.entity;

import com.brinevik.android.entity.YTBaseVo;

/**
 * <b>功能描述：</b>离线资源数据类<br>
 */
public class OfflineResourceVo extends YTBaseVo{
	
	private static final long serialVersionUID = -2525275807805856973L;
	
	private String path ;
	
	private String fileMd5 ;
	
	private String packageId ;
	
	public OfflineResourceVo(){
		
	}
	
	public OfflineResourceVo(String path , String fileMd5 , String packageId){
		this.path = path ;
		this.fileMd5 = fileMd5 ;
		this.packageId = packageId ;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	} 
}
