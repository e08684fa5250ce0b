/*
 * Holds one page of enterprise posts. EnterpriseMomentList keeps a NEXT_KEY String and a list of
 * EnterpriseItem, and each item is a flat record of String fields reached only through getters and
 * setters. Unlike DonutItem, an item has no nested lists; a single RES_PATH String sits where
 * DonutItem keeps a list of image records. Counts, flags and the amount are all Strings, left
 * unparsed and unchecked here.
 */
package com.brinevik.mbank.app.android.entity.donut;

import com.brinevik.android.entity.YTBaseVo;

import java.util.ArrayList;

/**
 * 企业圈动态查询
 */
public class EnterpriseMomentList extends YTBaseVo {
	/**
	 * Stored and returned unchanged, and null until set, since nothing initializes it.
	 */
	private String NEXT_KEY;

	/**
	 * The getter returns this reference, and the setter stores the caller's list itself, so no
	 * copy separates this object from the list it was given.
	 */
	private ArrayList<EnterpriseItem> LIST;

	public String getNEXT_KEY() {
		return NEXT_KEY;
	}

	public void setNEXT_KEY(String nEXT_KEY) {
		NEXT_KEY = nEXT_KEY;
	}

	public ArrayList<EnterpriseItem> getLIST() {
		return LIST;
	}

	public void setLIST(ArrayList<EnterpriseItem> lIST) {
		LIST = lIST;
	}

	/**
	 * One enterprise post; every field is a String that starts null.
	 */
	public static class EnterpriseItem extends YTBaseVo {
		private String PK_QYQ_INFO;
		private String USER_NO;
		private String USER_NAME;
		private String IMG_URL;
		private String MSG_TYPE;
		private String MSG_TITLE;
		private String MSG_CONTENT;
		private String RES_PATH;
		private String PUB_TIME;
		/**
		 * IS_ANONYMOUS, IS_LIKED and IS_CHECKED are flags kept as text; no valid values for them
		 * are defined in this class.
		 */
		private String IS_ANONYMOUS;
		/**
		 * Counts kept as Strings; a caller doing arithmetic must parse them and handle null or
		 * non-numeric input itself.
		 */
		private String CNT_LIKED;
		private String CNT_COLLECTED;
		private String IS_LIKED;
		private String SEX;
		private String CNT_COMMENTED;
		private String IS_CHECKED;
		/**
		 * An amount kept as text, with no scale or currency fixed here.
		 */
		private String AMT;
		/**
		 * 是否已缴费
		 */
		private String PAY_FLAG;

		public String getPK_QYQ_INFO() {
			return PK_QYQ_INFO;
		}

		public void setPK_QYQ_INFO(String pK_QYQ_INFO) {
			PK_QYQ_INFO = pK_QYQ_INFO;
		}

		public String getUSER_NO() {
			return USER_NO;
		}

		public void setUSER_NO(String uSER_NO) {
			USER_NO = uSER_NO;
		}

		public String getUSER_NAME() {
			return USER_NAME;
		}

		public void setUSER_NAME(String uSER_NAME) {
			USER_NAME = uSER_NAME;
		}

		public String getIMG_URL() {
			return IMG_URL;
		}

		public void setIMG_URL(String iMG_URL) {
			IMG_URL = iMG_URL;
		}

		public String getMSG_TYPE() {
			return MSG_TYPE;
		}

		public void setMSG_TYPE(String mSG_TYPE) {
			MSG_TYPE = mSG_TYPE;
		}

		public String getMSG_TITLE() {
			return MSG_TITLE;
		}

		public void setMSG_TITLE(String mSG_TITLE) {
			MSG_TITLE = mSG_TITLE;
		}

		public String getMSG_CONTENT() {
			return MSG_CONTENT;
		}

		public void setMSG_CONTENT(String mSG_CONTENT) {
			MSG_CONTENT = mSG_CONTENT;
		}

		public String getRES_PATH() {
			return RES_PATH;
		}

		public void setRES_PATH(String rES_PATH) {
			RES_PATH = rES_PATH;
		}

		public String getPUB_TIME() {
			return PUB_TIME;
		}

		public void setPUB_TIME(String pUB_TIME) {
			PUB_TIME = pUB_TIME;
		}

		public String getIS_ANONYMOUS() {
			return IS_ANONYMOUS;
		}

		public void setIS_ANONYMOUS(String iS_ANONYMOUS) {
			IS_ANONYMOUS = iS_ANONYMOUS;
		}

		public String getCNT_LIKED() {
			return CNT_LIKED;
		}

		public void setCNT_LIKED(String cNT_LIKED) {
			CNT_LIKED = cNT_LIKED;
		}

		public String getCNT_COLLECTED() {
			return CNT_COLLECTED;
		}

		public void setCNT_COLLECTED(String cNT_COLLECTED) {
			CNT_COLLECTED = cNT_COLLECTED;
		}

		public String getIS_LIKED() {
			return IS_LIKED;
		}

		public void setIS_LIKED(String iS_LIKED) {
			IS_LIKED = iS_LIKED;
		}

		public String getSEX() {
			return SEX;
		}

		public void setSEX(String sEX) {
			SEX = sEX;
		}

		public String getCNT_COMMENTED() {
			return CNT_COMMENTED;
		}

		public void setCNT_COMMENTED(String cNT_COMMENTED) {
			CNT_COMMENTED = cNT_COMMENTED;
		}

		public String getIS_CHECKED() {
			return IS_CHECKED;
		}

		public void setIS_CHECKED(String iS_CHECKED) {
			IS_CHECKED = iS_CHECKED;
		}

		public String getAMT() {
			return AMT;
		}

		public void setAMT(String aMT) {
			AMT = aMT;
		}

		public String getPAY_FLAG() {
			return PAY_FLAG;
		}

		public void setPAY_FLAG(String pAY_FLAG) {
			PAY_FLAG = pAY_FLAG;
		}

		

	}
}
