/*
 * Holds a logged-in user's profile and session data: mostly Strings with plain get and set pairs,
 * plus one list of LoginEnpVo entries for the user's enterprises. No field is parsed, checked or
 * defaulted. Flags such as IS_CHANGEPWD or IS_BINDING therefore stay as raw text, and any field
 * reads null until it is set.
 */
package com.brinevik.mbank.app.android.entity.user;

import com.brinevik.android.entity.YTBaseVo;

import java.util.List;

public class UserInfoVo extends YTBaseVo {

	/**
	 * This number matches UserExtraInfoVo's, which causes no clash because Java checks the version
	 * per class.
	 */
	private static final long serialVersionUID = 8752553931471664326L;


	/**
	 * USERID and USER_ID are two distinct fields with no code linking them, so setting one leaves
	 * the other unchanged.
	 */
	private String USERID;
	private String IS_BAND_WECHAT;
	/**
	 * Each entry carries its own DEALER_ID and DEALER_NAME; nothing here ties them to this class's
	 * top-level DEALER_ID and DEALER_NAME fields.
	 */
	private List<LoginEnpVo> DEALER_LIST;//*多个企业信息
	private String DEALER_ID;//*当前所在企业编号
	private String DEVICE_ID;//*设备ID
	private String DEVICE_TYPE;//*设备类型
	private String LOGIN_ID;//*  客户登录名
	private String LOGIN_IP;//*  记录日志：发起请求端的IP地址
	/**
	 * MSG and STATUS are plain text, and this class draws no link between a status code and its
	 * message.
	 */
	private String MSG; //*    错误提示信息
	private String STATUS; //* 状态码
	private String DEVICE_STATUS;//设备状态
	private String IMAGEURL;//*   用户头像
	/**
	 * The time is kept as text, so no date parsing or time zone is applied here.
	 */
	private String LAST_LOGIN_TIME;//*      最近登陆时间
	private String ROLE_ID;//*用户角色
	private String USER_ID;//*客户系统id
	private String USER_NAME;//* 员工名字
	private String IS_CHANGEPWD;//*是否已修改密码
	private String DEALER_NAME;//*企业名称
	private String IS_INUSER;//*用户类型
	private String IS_BINDING;//*用户是否已进行过绑定
	/**
	 * This field is kept separate from IMAGEURL; the two picture fields are set and read
	 * independently.
	 */
	private String FILE_PATH;//图片地址
	private String USER_DEPT;
	private String USER_NO;
	private String SIGN_FLAG;
	private String REGISTRATION_ID;
	private String TOKEN;
	private String SEX;
	private String LANDLINE_NUMBER;
	private String POSITION;
	/**
	 * DEPT_NO and DEPT_NAME sit beside USER_DEPT with no code linking them.
	 */
	private String DEPT_NO;
	private String DEPT_NAME;
	private String EMAIL_ADDRESS;

	public String getUSERID() {
		return USERID;
	}

	public void setUSERID(String USERID) {
		this.USERID = USERID;
	}

	public String getIS_BAND_WECHAT() {
		return IS_BAND_WECHAT;
	}

	public void setIS_BAND_WECHAT(String IS_BAND_WECHAT) {
		this.IS_BAND_WECHAT = IS_BAND_WECHAT;
	}

	public List<LoginEnpVo> getDEALER_LIST() {
		return DEALER_LIST;
	}

	/**
	 * Stores the caller's list itself rather than a copy, so later changes to that list show
	 * through getDEALER_LIST.
	 */
	public void setDEALER_LIST(List<LoginEnpVo> DEALER_LIST) {
		this.DEALER_LIST = DEALER_LIST;
	}

	/**
	 * Returns whatever value was last set; nothing updates it when DEALER_LIST changes.
	 */
	public String getDEALER_ID() {
		return DEALER_ID;
	}

	public void setDEALER_ID(String DEALER_ID) {
		this.DEALER_ID = DEALER_ID;
	}

	public String getDEVICE_ID() {
		return DEVICE_ID;
	}

	public void setDEVICE_ID(String DEVICE_ID) {
		this.DEVICE_ID = DEVICE_ID;
	}

	public String getDEVICE_TYPE() {
		return DEVICE_TYPE;
	}

	public void setDEVICE_TYPE(String DEVICE_TYPE) {
		this.DEVICE_TYPE = DEVICE_TYPE;
	}

	public String getLOGIN_ID() {
		return LOGIN_ID;
	}

	public void setLOGIN_ID(String LOGIN_ID) {
		this.LOGIN_ID = LOGIN_ID;
	}

	public String getLOGIN_IP() {
		return LOGIN_IP;
	}

	public void setLOGIN_IP(String LOGIN_IP) {
		this.LOGIN_IP = LOGIN_IP;
	}

	public String getMSG() {
		return MSG;
	}

	public void setMSG(String MSG) {
		this.MSG = MSG;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String STATUS) {
		this.STATUS = STATUS;
	}

	public String getDEVICE_STATUS() {
		return DEVICE_STATUS;
	}

	public void setDEVICE_STATUS(String DEVICE_STATUS) {
		this.DEVICE_STATUS = DEVICE_STATUS;
	}

	public String getIMAGEURL() {
		return IMAGEURL;
	}

	public void setIMAGEURL(String IMAGEURL) {
		this.IMAGEURL = IMAGEURL;
	}

	public String getLAST_LOGIN_TIME() {
		return LAST_LOGIN_TIME;
	}

	public void setLAST_LOGIN_TIME(String LAST_LOGIN_TIME) {
		this.LAST_LOGIN_TIME = LAST_LOGIN_TIME;
	}

	public String getROLE_ID() {
		return ROLE_ID;
	}

	public void setROLE_ID(String ROLE_ID) {
		this.ROLE_ID = ROLE_ID;
	}

	public String getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(String USER_ID) {
		this.USER_ID = USER_ID;
	}

	public String getUSER_NAME() {
		return USER_NAME;
	}

	public void setUSER_NAME(String USER_NAME) {
		this.USER_NAME = USER_NAME;
	}

	/**
	 * Returns the raw flag text; callers must compare it themselves, since no boolean form is
	 * offered.
	 */
	public String getIS_CHANGEPWD() {
		return IS_CHANGEPWD;
	}

	public void setIS_CHANGEPWD(String IS_CHANGEPWD) {
		this.IS_CHANGEPWD = IS_CHANGEPWD;
	}

	public String getDEALER_NAME() {
		return DEALER_NAME;
	}

	public void setDEALER_NAME(String DEALER_NAME) {
		this.DEALER_NAME = DEALER_NAME;
	}

	public String getIS_INUSER() {
		return IS_INUSER;
	}

	public void setIS_INUSER(String IS_INUSER) {
		this.IS_INUSER = IS_INUSER;
	}

	public String getIS_BINDING() {
		return IS_BINDING;
	}

	public void setIS_BINDING(String IS_BINDING) {
		this.IS_BINDING = IS_BINDING;
	}

	public String getFILE_PATH() {
		return FILE_PATH;
	}

	public void setFILE_PATH(String FILE_PATH) {
		this.FILE_PATH = FILE_PATH;
	}

	public String getUSER_DEPT() {
		return USER_DEPT;
	}

	public void setUSER_DEPT(String USER_DEPT) {
		this.USER_DEPT = USER_DEPT;
	}

	public String getUSER_NO() {
		return USER_NO;
	}

	public void setUSER_NO(String USER_NO) {
		this.USER_NO = USER_NO;
	}

	public String getSIGN_FLAG() {
		return SIGN_FLAG;
	}

	public void setSIGN_FLAG(String SIGN_FLAG) {
		this.SIGN_FLAG = SIGN_FLAG;
	}

	public String getREGISTRATION_ID() {
		return REGISTRATION_ID;
	}

	public void setREGISTRATION_ID(String REGISTRATION_ID) {
		this.REGISTRATION_ID = REGISTRATION_ID;
	}

	/**
	 * Returns the token text as last set; this class handles no expiry or refresh.
	 */
	public String getTOKEN() {
		return TOKEN;
	}

	public void setTOKEN(String TOKEN) {
		this.TOKEN = TOKEN;
	}

	public String getSEX() {
		return SEX;
	}

	/**
	 * SEX is stored as raw text, with no fixed code set enforced.
	 */
	public void setSEX(String SEX) {
		this.SEX = SEX;
	}

	public String getLANDLINE_NUMBER() {
		return LANDLINE_NUMBER;
	}

	public void setLANDLINE_NUMBER(String LANDLINE_NUMBER) {
		this.LANDLINE_NUMBER = LANDLINE_NUMBER;
	}

	public String getPOSITION() {
		return POSITION;
	}

	public void setPOSITION(String POSITION) {
		this.POSITION = POSITION;
	}

	public String getDEPT_NO() {
		return DEPT_NO;
	}

	public void setDEPT_NO(String DEPT_NO) {
		this.DEPT_NO = DEPT_NO;
	}

	public String getDEPT_NAME() {
		return DEPT_NAME;
	}

	public void setDEPT_NAME(String DEPT_NAME) {
		this.DEPT_NAME = DEPT_NAME;
	}

	public String getEMAIL_ADDRESS() {
		return EMAIL_ADDRESS;
	}

	/**
	 * Stores the address exactly as given, with no format check.
	 */
	public void setEMAIL_ADDRESS(String EMAIL_ADDRESS) {
		this.EMAIL_ADDRESS = EMAIL_ADDRESS;
	}
}
