/*
 * Carries a record about a client device and its request, together with a list of per-module
 * collection settings. All scalar fields are public Strings, so callers may read or write them
 * directly or through the matching accessors. Either way the same field changes, with no checks or
 * conversion. Only LIST is private and is reached through getLIST and setLIST.
 */
package com.brinevik.mbank.app.android.entity.bitdata;

import com.brinevik.android.entity.YTBaseVo;

import java.util.List;

public class DataDepthListVo extends YTBaseVo{
	/**
	 * 交易当事人IP地址(对端系统IP)
	 */
	public String LOGIN_IP;
	/**
	 * 渠道类型
	 */
	public String CLIENT_TYPE;
	/**
	 * 返回码 0-MSG:成功；1-MSG:失败
	 */
	public String STATUS;
	/**
	 * 请求时间
	 */
	public String REQ_TIME;
	/**
	 * x轴坐标系统赋值
	 */
	public String X_LINE;
	/**
	 * Y轴坐标系统赋值
	 */
	public String Y_LINE;
	/**
	 * 终端地址
	 */
	public String LOGIN_ADDR;
	/**
	 * 终端类型
	 */
	public String DEVICE_TYPE;
	/**
	 * 数据信息
	 */
	public String MSG;
	/**
	 * 终端型号
	 */
	public String DEVICE_BRAND;
	/**
	 * 包中表(其他数据获取)
	 */
	public String CACHE_ID;
	/**
	 * 终端名称
	 */
	public String DEVICE_NAME;
	/**
	 * 操作系统类型
	 */
	public String CLIENT_OS;
	/**
	 * 包的类型（配置主键）
	 */
	public String CACHE_TYPE;
	/**
	 * 终端系统版本
	 */
	public String DEVICE_SYS;
	/**
	 * 终端Id
	 */
	public String DEVICE_NO;

	public void setLOGIN_ADDR(String loginAddr) {
		LOGIN_ADDR = loginAddr;
	}
	
	public String getLOGIN_ADDR() {
		return LOGIN_ADDR;
	}
	
	/**
	 * X_LINE and Y_LINE are coordinate values kept as text, so any numeric use needs parsing
	 * first, and both are null until set.
	 */
	public void setX_LINE(String xLine) {
		X_LINE = xLine;
	}
	
	public String getX_LINE() {
		return X_LINE;
	}
	
	public void setY_LINE(String yLine) {
		Y_LINE = yLine;
	}
	
	public String getY_LINE() {
		return Y_LINE;
	}
	
	public void setDEVICE_NAME(String deviceName) {
		DEVICE_NAME = deviceName;
	}
	
	public String getDEVICE_NAME() {
		return DEVICE_NAME;
	}
	
	public void setCACHE_TYPE(String cacheType) {
		CACHE_TYPE = cacheType;
	}
	
	public String getCACHE_TYPE() {
		return CACHE_TYPE;
	}
	
	/**
	 * The code is stored as given. Per the field comment, 0 means success and 1 means failure, but
	 * the value is text, so a check compares it with the string "0" rather than a number.
	 */
	public void setSTATUS(String status) {
		STATUS = status;
	}
	
	public String getSTATUS() {
		return STATUS;
	}
	
	public void setCLIENT_TYPE(String clientType) {
		CLIENT_TYPE = clientType;
	}
	
	public String getCLIENT_TYPE() {
		return CLIENT_TYPE;
	}
	
	public void setREQ_TIME(String reqTime) {
		REQ_TIME = reqTime;
	}
	
	public String getREQ_TIME() {
		return REQ_TIME;
	}
	
	public void setLOGIN_IP(String loginIp) {
		LOGIN_IP = loginIp;
	}
	
	public String getLOGIN_IP() {
		return LOGIN_IP;
	}
	
	public void setMSG(String msg) {
		MSG = msg;
	}
	
	public String getMSG() {
		return MSG;
	}
	
	public void setDEVICE_SYS(String deviceSys) {
		DEVICE_SYS = deviceSys;
	}
	
	public String getDEVICE_SYS() {
		return DEVICE_SYS;
	}
	
	public void setDEVICE_NO(String deviceNo) {
		DEVICE_NO = deviceNo;
	}
	
	public String getDEVICE_NO() {
		return DEVICE_NO;
	}
	
	public void setDEVICE_BRAND(String deviceBrand) {
		DEVICE_BRAND = deviceBrand;
	}
	
	public String getDEVICE_BRAND() {
		return DEVICE_BRAND;
	}
	
	public void setBANK_CODE(String bankCode) {
		BANK_CODE = bankCode;
	}
	
	public String getBANK_CODE() {
		return BANK_CODE;
	}
	
	public void setDEVICE_TYPE(String deviceType) {
		DEVICE_TYPE = deviceType;
	}
	
	public String getDEVICE_TYPE() {
		return DEVICE_TYPE;
	}
	
	public void setCLIENT_OS(String clientOs) {
		CLIENT_OS = clientOs;
	}
	
	public String getCLIENT_OS() {
		return CLIENT_OS;
	}
	
	public void setCACHE_ID(String cacheId) {
		CACHE_ID = cacheId;
	}
	
	public String getCACHE_ID() {
		return CACHE_ID;
	}
	
	/**
	 * BANK_CODE is declared after its accessors but behaves like the other public text fields;
	 * declaration order has no effect on the accessors above.
	 */
	public String BANK_CODE;

	public void setLIST(List<DataDepthVo> list) {
		LIST = list;
	}
	
	public List<DataDepthVo> getLIST() {
		return LIST;
	}
	/**
	 * Unlike the scalar fields, LIST is private, so the list of DataDepthVo entries is reached
	 * only through getLIST and setLIST. It is null until set, and the getter returns the stored
	 * instance.
	 */
	private List<DataDepthVo> LIST;
}
