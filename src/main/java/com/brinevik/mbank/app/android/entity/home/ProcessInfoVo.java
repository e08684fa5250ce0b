/*
 * Holds one pending process record as eight String fields, each with a plain getter and setter
 * that store and return the value unchanged, with no validation.
 */
package com.brinevik.mbank.app.android.entity.home;

import com.brinevik.android.entity.YTBaseVo;

/**
 * 类描述：待处理流程列表
 * 
 */
public class ProcessInfoVo extends YTBaseVo {
	/**
	 * The date and time fields are Strings, so sorting or comparing them depends on the caller
	 * parsing them. Each field is null until set.
	 */
	private String ADD_DATE;/* 登记日期 */
	private String APPROVE_DATE;/*通过时间*/
	private String APPROVE_NOT_DATE;/*通过未发放时间*/
	private String BILLSTATUS;/*流程状态*/
	private String CUSTOMER_NAME;/*客户姓名*/
	private String IDENTITY_NO;/*方案序号*/
	private String NUM;/* 单号 */
	private String SUBMIT_DATE;/* 提交时间 */
	public String getADD_DATE() {
		return ADD_DATE;
	}
	/**
	 * Setters here assign without this. because each parameter name differs in case from its
	 * field. Renaming a parameter to match its field exactly would make the line assign the
	 * parameter to itself and leave the field unchanged.
	 */
	public void setADD_DATE(String aDD_DATE) {
		ADD_DATE = aDD_DATE;
	}
	public String getAPPROVE_DATE() {
		return APPROVE_DATE;
	}
	public void setAPPROVE_DATE(String aPPROVE_DATE) {
		APPROVE_DATE = aPPROVE_DATE;
	}
	public String getAPPROVE_NOT_DATE() {
		return APPROVE_NOT_DATE;
	}
	public void setAPPROVE_NOT_DATE(String aPPROVE_NOT_DATE) {
		APPROVE_NOT_DATE = aPPROVE_NOT_DATE;
	}
	public String getBILLSTATUS() {
		return BILLSTATUS;
	}
	public void setBILLSTATUS(String bILLSTATUS) {
		BILLSTATUS = bILLSTATUS;
	}
	public String getCUSTOMER_NAME() {
		return CUSTOMER_NAME;
	}
	public void setCUSTOMER_NAME(String cUSTOMER_NAME) {
		CUSTOMER_NAME = cUSTOMER_NAME;
	}
	public String getIDENTITY_NO() {
		return IDENTITY_NO;
	}
	public void setIDENTITY_NO(String iDENTITY_NO) {
		IDENTITY_NO = iDENTITY_NO;
	}
	public String getNUM() {
		return NUM;
	}
	public void setNUM(String nUM) {
		NUM = nUM;
	}
	public String getSUBMIT_DATE() {
		return SUBMIT_DATE;
	}
	public void setSUBMIT_DATE(String sUBMIT_DATE) {
		SUBMIT_DATE = sUBMIT_DATE;
	}

}
