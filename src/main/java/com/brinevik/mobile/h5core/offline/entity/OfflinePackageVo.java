/*
 * One offline package entry, filled by Gson from the check response, with each field bound to an
 * upper-case JSON key. Every value, including the type and strategy codes, is kept as a string.
 * The constants hold the codes that MemoryPackageInfoMgr compares against when it picks common and
 * preload packages.
 */
package com.brinevik.mobile.h5core.offline.entity;

import com.google.gson.annotations.SerializedName;
import com.brinevik.android.entity.YTBaseVo;

/**
 * <b>功能描述：</b>离线包相关信息<br>
 */
public class OfflinePackageVo extends YTBaseVo{
	
	/** 离线包类型, 公共包*/
	public static final String PACKAGE_TYPE_COMMON = "0" ;
	
	/** 离线包类型, 业务包 */
	public static final String PACKAGE_TYPE_BIZ = "1" ;
	
	/** 离线包安装策略，预加载 */
	public static final String INSTALL_STRATEGY_PRELOAD = "1" ;
	
	/** 离线包安装默认策略 */
	public static final String INSTALL_STRATEGY_DEFAULT = "0" ;
	
	/**
	 * Package number; MemoryPackageInfoMgr matches bids against this value by exact string
	 * equality.
	 */
	@SerializedName("OFL_PACK_NO")
	private String packNo ;
	
	@SerializedName("OFL_PACK_NAME")
	private String packName ;
	
	/**
	 * Compared as a string, so a value with padding or another form matches neither type constant.
	 */
	@SerializedName("OFL_PACK_TYPE")
	private String packType ;
	
	@SerializedName("OFL_PACK_VERSION")
	private String packVersion ;
	
	/**
	 * Starts as the empty string when the object is built through its constructor, while every
	 * other field starts null.
	 */
	@SerializedName("VIRTUAL_HOST")
	private String virtualHost = "";
	
	@SerializedName("RES_MD5")
	private String resMd5 ;
	
	@SerializedName("RES_URL")
	private String resUrl ;
	
	@SerializedName("DOWNLOAD_STRATEGY")
	private String downloadStrategy ;
	
	@SerializedName("PUBLISH_STRATEGY")
	private String publishStrategy ;
	
	/**
	 * The preload value only makes a package count as preload in MemoryPackageInfoMgr when the
	 * type is also the business type.
	 */
	@SerializedName("INSTALL_STRATEGY")
	private String installStrategy ;

	public String getPackNo() {
		return packNo;
	}

	public void setPackNo(String packNo) {
		this.packNo = packNo;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public String getPackType() {
		return packType;
	}

	public void setPackType(String packType) {
		this.packType = packType;
	}

	public String getPackVersion() {
		return packVersion;
	}

	public void setPackVersion(String packVersion) {
		this.packVersion = packVersion;
	}

	public String getVirtualHost() {
		return virtualHost;
	}

	public void setVirtualHost(String virtualHost) {
		this.virtualHost = virtualHost;
	}

	public String getResMd5() {
		return resMd5;
	}

	public void setResMd5(String resMd5) {
		this.resMd5 = resMd5;
	}

	public String getResUrl() {
		return resUrl;
	}

	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}

	public String getDownloadStrategy() {
		return downloadStrategy;
	}

	public void setDownloadStrategy(String downloadStrategy) {
		this.downloadStrategy = downloadStrategy;
	}

	public String getPublishStrategy() {
		return publishStrategy;
	}

	public void setPublishStrategy(String publishStrategy) {
		this.publishStrategy = publishStrategy;
	}

	public String getInstallStrategy() {
		return installStrategy;
	}

	public void setInstallStrategy(String installStrategy) {
		this.installStrategy = installStrategy;
	}
}
