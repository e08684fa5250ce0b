/*
 * Describes one module's collection setting: whether collection is on, its page, depth and status,
 * plus a function name. Each value is held as a String behind plain accessors.
 */
package com.brinevik.mbank.app.android.entity.bitdata;

import com.brinevik.android.entity.YTBaseVo;

public class DataDepthVo extends YTBaseVo{
	/**
	 * 模块
	 */
	private String CHAN_ID;
	/**
	 * 是否开启信息采集 0否1是
	 */
	private String COLLECT_FLAG;
	/**
	 * 页码信息
	 */
	private String PAGE_NO;
	/**
	 * 采集深度
	 */
	private String COLLECT_DEPTH;
	/**
	 * 采集状态
	 */
	private String COLLECT_STATUS;
	
	public String getCOLLECT_STATUS() {
		return COLLECT_STATUS;
	}
	
	public void setCOLLECT_STATUS(String cOLLECT_STATUS) {
		COLLECT_STATUS = cOLLECT_STATUS;
	}
	
	public String getCOLLECT_FLAG() {
		return COLLECT_FLAG;
	}
	
	/**
	 * The flag is stored as text. Per the field comment, "0" means off and "1" means on, and the
	 * setter accepts any other value without complaint.
	 */
	public void setCOLLECT_FLAG(String cOLLECT_FLAG) {
		COLLECT_FLAG = cOLLECT_FLAG;
	}
	
	public String getPAGE_NO() {
		return PAGE_NO;
	}
	
	public void setPAGE_NO(String pAGE_NO) {
		PAGE_NO = pAGE_NO;
	}
	
	public String getCOLLECT_DEPTH() {
		return COLLECT_DEPTH;
	}
	
	/**
	 * Depth is text as well, so depths must be parsed before they are compared: as strings, "10"
	 * sorts before "9".
	 */
	public void setCOLLECT_DEPTH(String cOLLECT_DEPTH) {
		COLLECT_DEPTH = cOLLECT_DEPTH;
	}
	
	public String getCHAN_ID() {
		return CHAN_ID;
	}
	
	public void setCHAN_ID(String cHAN_ID) {
		CHAN_ID = cHAN_ID;
	}
	
	public void setFUN_NAME(String fUN_NAME) {
		FUN_NAME = fUN_NAME;
	}
	
	public String getFUN_NAME() {
		return FUN_NAME;
	}
	
	private String FUN_NAME;

}
